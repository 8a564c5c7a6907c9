/*
 * Enrollment task. Each frame's templates are appended to a per-eye EnrFeatrueStruct until every
 * needed eye has ENROLL_COUNT of them. The task then stops and checks every pair within each eye
 * for a match. onEnrollComplete gets 0 or ENROLL_MISMATCH along with the left and right structs;
 * the third struct is always null.
 */
package com.drarovex.ia;

import android.content.Context;

import com.drarovex.irisalgo.util.EnrFeatrueStruct;
import com.drarovex.sc.dm.EnrollParams;

import drarovex.algo.algorithm.irIrisRecognition;

/**
 * Collects ENROLL_COUNT templates of each needed eye and completes when they all match each
 * other.
 */
public class EnrollTask extends AlgoTask {
    public static final int ENROLL_COUNT = 3;
    /** onEnrollComplete's result when one eye's templates do not match each other. */
    public static final int ENROLL_MISMATCH = -1;

    public AlgoListeners.OnExitListener onEnrollExit;
    public AlgoListeners.OnEnrollProgressListener onEnrollProgress;
    public AlgoListeners.OnEnrollCompleteListener onEnrollComplete;

    private EnrFeatrueStruct leftStruct;
    private EnrFeatrueStruct rightStruct;

    public EnrollTask(Context context) {
    }

    public void start(EnrollParams params) {
        // Only needed eyes get a struct. A null struct counts as both full and consistent, so a
        // one-eye enrollment completes on that eye alone.
        leftStruct = (params.getIrisMode() & LEFT_EYE) != 0 ? new EnrFeatrueStruct(LEFT_EYE) : null;
        rightStruct = (params.getIrisMode() & RIGHT_EYE) != 0 ? new EnrFeatrueStruct(RIGHT_EYE) : null;
        begin(params.getIrisMode(), params.getWorkMode());
    }

    @Override
    protected void onTemplates(byte[] left, byte[] right) {
        // The stored count mirrors the size of the list. It only changes when a template was
        // actually added.
        if (collect(leftStruct, left)) {
            enrIdenInfo.leftEnrollNum = leftStruct.templates.size();
        }
        if (collect(rightStruct, right)) {
            enrIdenInfo.rightEnrollNum = rightStruct.templates.size();
        }
        // The task waits until both sides are full. For irisMode 3, two left templates and three
        // right ones keep it going.
        if (!full(leftStruct) || !full(rightStruct)) {
            return;
        }
        stop();
        // With no listener set, the result is computed but not reported anywhere.
        int result = consistent(leftStruct) && consistent(rightStruct) ? 0 : ENROLL_MISMATCH;
        if (onEnrollComplete != null) {
            onEnrollComplete.onEnrollComplete(result, leftStruct, rightStruct, null);
        }
    }

    private boolean collect(EnrFeatrueStruct struct, byte[] template) {
        // A full struct ignores further templates, so a list never grows past ENROLL_COUNT.
        if (struct == null || template == null || full(struct)) {
            return false;
        }
        struct.templates.add(template);
        if (onEnrollProgress != null) {
            // The state argument is the eye number, 1 or 2, followed by the count so far and the
            // target of 3.
            onEnrollProgress.onEnrollProgress(struct.eye, struct.templates.size(), ENROLL_COUNT);
        }
        return true;
    }

    private static boolean full(EnrFeatrueStruct struct) {
        return struct == null || struct.templates.size() >= ENROLL_COUNT;
    }

    private static boolean consistent(EnrFeatrueStruct struct) {
        if (struct == null) {
            return true;
        }
        // Every pair is tried once. With three templates the pairs are (0,1), (0,2) and (1,2). Any
        // nonzero return from IKIRMatchIrisTemplate fails the whole eye.
        for (int i = 0; i < struct.templates.size(); i++) {
            for (int j = i + 1; j < struct.templates.size(); j++) {
                if (irIrisRecognition.IKIRMatchIrisTemplate(struct.templates.get(i), struct.templates.get(j)) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected AlgoListeners.OnExitListener exitListener() {
        return onEnrollExit;
    }
}
