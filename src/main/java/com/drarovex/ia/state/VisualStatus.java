/*
 * An eagerly created singleton of public, unsynchronised fields. eyeStatus has ten slots.
 * finalDist starts at -1, while every other counter starts at 0.
 */
package com.drarovex.ia.state;

/**
 * The ring of per-frame status bits (eyeStatus, current slot frameIndex, filled slots
 * validFrameNum) and the counters that DnSmpDetect reduces into the UI status finalEyeStatus.
 */
public class VisualStatus {
    private static final VisualStatus instance = new VisualStatus();

    public final int[] eyeStatus = new int[10];
    public int frameIndex, validFrameNum;
    public int finalEyeStatus;
    public int finalDist = -1;
    public int blinkState, blinkCount;
    public int skipFrameCount;
    public int delayFrameCount, stableFrameCount;
    public int uan, aml, am, anf, anl, ans;

    public static VisualStatus getInstance() {
        return instance;
    }
}
