/*
 * A single instance created at class load. Every field is a public int that starts at 0, and any
 * thread may read or write it without locking, so readers see whatever the last writer set.
 */
package com.drarovex.irisalgo.bean;

/**
 * The detector's results for the latest frame, shared process-wide.
 */
public class IKALGImageInfo {
    private static final IKALGImageInfo instance = new IKALGImageInfo();

    public int leftEyeRow, leftEyeCol, rightEyeRow, rightEyeCol;
    public int leftIrisRadius, rightIrisRadius;
    public int captureDist;
    public int distEstimation;
    public int imageH, imageW;
    public int newImFlag;
    public int rotation1, rotation2, rotation3;
    public int blink;
    public int final_uiue_status;
    public int detectResult;
    public int detectType;
    public int selectResult;
    public int leftQEResult, rightQEResult;
    public int leftEnrollResult, rightEnrollResult;
    public int leftGroupCount, rightGroupCount;
    public int leftGroupEnrMode, rightGroupEnrMode;
    public int displayFrameNum;
    public int getROIResult;

    public static IKALGImageInfo getInstance() {
        return instance;
    }
}
