/*
 * Base of the three tasks. begin arms the shared detector singleton and the shared
 * EnrollIdentifyInfo singleton. processImage then turns each frame's needed crops into templates
 * and passes them to the subclass's onTemplates. A subclass calls stop once it has its result, and
 * after that every later frame is dropped. running is volatile, so a stop made on one thread is
 * seen by a processImage call on another.
 */
package com.drarovex.ia;

import com.drarovex.core.detect.DnSmpDetect;
import com.drarovex.ia.state.EnrollIdentifyInfo;

import drarovex.algo.algorithm.EyeDetectionInfo;
import drarovex.algo.algorithm.irIrisRecognition;

/**
 * What the enroll, identify and capture tasks share: it takes the eye crops DnSmpDetect hands to
 * processImage, turns each needed eye into a template and ends the task once it has run past
 * TIME_LIMIT_MS since the detector's start time.
 */
public abstract class AlgoTask implements ProcessCallback {
    public static final long TIME_LIMIT_MS = 30000;
    public static final int LEFT_EYE = 1;
    public static final int RIGHT_EYE = 2;

    protected final DnSmpDetect detector = DnSmpDetect.getInstance();
    protected final EnrollIdentifyInfo enrIdenInfo = EnrollIdentifyInfo.getInstance();
    protected int irisMode;
    private volatile boolean running;

    /**
     * Marks which eyes the detector crops and records the running task's work mode.
     */
    protected void begin(int irisMode, int workMode) {
        this.irisMode = irisMode;
        // irisMode is a bit set: 1 is the left eye, 2 the right and 3 both. For example, irisMode
        // 2 gives leftNeeded 0 and rightNeeded 1.
        detector.leftNeeded = (irisMode & LEFT_EYE) != 0 ? 1 : 0;
        detector.rightNeeded = (irisMode & RIGHT_EYE) != 0 ? 1 : 0;
        enrIdenInfo.workMode = workMode;
        // The counts are reset here, so progress from an earlier task does not carry into this
        // one.
        enrIdenInfo.leftEnrollNum = 0;
        enrIdenInfo.rightEnrollNum = 0;
        enrIdenInfo.irisTaskState = 1;
        running = true;
    }

    /** Ends the task without calling any listener. */
    public void stop() {
        running = false;
        enrIdenInfo.irisTaskState = -1;
    }

    @Override
    public void processImage(byte[] image, int frameNum, int height, int width, int leftRow,
                             int leftCol, int rightRow, int rightCol, byte[] left, byte[] right,
                             int irisRadius, EyeDetectionInfo eyes) {
        // After stop, frames that are already on their way are ignored, so onTemplates is never
        // called again once a task has finished.
        if (!running) {
            return;
        }
        // The limit is measured from detector.startTime, not from begin. With startTime at t, a
        // frame at t + 30001 ms stops the task, and the exit listener (if set) gets true.
        if (System.currentTimeMillis() - detector.startTime > TIME_LIMIT_MS) {
            stop();
            AlgoListeners.OnExitListener exit = exitListener();
            if (exit != null) {
                exit.onExit(true);
            }
            return;
        }
        // An eye that is not in irisMode gets no template even when the detector supplied a crop
        // for it.
        byte[] leftTemplate = (irisMode & LEFT_EYE) != 0 ? template(left, irisRadius) : null;
        byte[] rightTemplate = (irisMode & RIGHT_EYE) != 0 ? template(right, irisRadius) : null;
        // A frame that gives no template for either eye never reaches the subclass.
        if (leftTemplate != null || rightTemplate != null) {
            onTemplates(leftTemplate, rightTemplate);
        }
    }

    private static byte[] template(byte[] crop, int irisRadius) {
        // The crop is passed with the fixed size 480 by 640, whatever height and width
        // processImage received. A null crop (eye not found) gives a null template.
        return crop == null ? null : irIrisRecognition.IKIRGetIrisTemplate(crop, 480, 640, irisRadius);
    }

    /** A frame's templates, null for an eye that is not needed or not found. */
    protected abstract void onTemplates(byte[] left, byte[] right);

    protected abstract AlgoListeners.OnExitListener exitListener();
}
