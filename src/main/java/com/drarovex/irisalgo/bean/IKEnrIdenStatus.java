/*
 * A single instance created at class load. irisPos and reservedInfo are final, so their contents
 * change in place and a reference taken once stays current. reservedInfo has 50 slots.
 */
package com.drarovex.irisalgo.bean;

/**
 * What the app reads of the running task: eye positions, progress and the UI status code.
 */
public class IKEnrIdenStatus {
    private static final IKEnrIdenStatus instance = new IKEnrIdenStatus();

    public final IrisPos irisPos = new IrisPos();
    public int workMode;
    public int irisMode;
    public int leftIrisProgress;
    public int rightIrisProgress;
    public int distEstimation;
    public int uiueID;
    public int detectType;
    public final int[] reservedInfo = new int[50];

    public static IKEnrIdenStatus getInstance() {
        return instance;
    }

    public static class IrisPos {
        public int xPixelLeft, yPixelLeft, xPixelRight, yPixelRight;
        public int radiusLeft, radiusRight;
        public int dist;
    }
}
