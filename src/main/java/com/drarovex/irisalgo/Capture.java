/*
 * Gathers one iris template for each eye that irisMode asks for: start hands the CaptureParams
 * modes to begin, and each onTemplates call keeps the first template seen per eye through
 * captured. Once every needed eye is held, the task stops and onCaptureComplete gets result 0 with
 * both structs, the one for an eye not asked for possibly null.
 */
package com.drarovex.irisalgo;

import android.content.Context;

import com.drarovex.ia.AlgoListeners;
import com.drarovex.ia.AlgoTask;
import com.drarovex.irisalgo.util.EnrFeatrueStruct;
import com.drarovex.scanner.dm.CaptureParams;

/**
 * Takes one template of each needed eye.
 */
public class Capture extends AlgoTask {
    public AlgoListeners.OnExitListener onCaptureExit;
    public AlgoListeners.OnCaptureProgressListener onCaptureProgress;
    public AlgoListeners.OnCaptureCompleteListener onCaptureComplete;

    private EnrFeatrueStruct leftStruct;
    private EnrFeatrueStruct rightStruct;

    public Capture(Context context) {
    }

    public void start(CaptureParams params) {
        begin(params.getIrisMode(), params.getWorkMode());
    }

    @Override
    protected void onTemplates(byte[] left, byte[] right) {
        // A template for an eye already held is dropped, so each struct keeps one template and
        // progress reports 1 of 1.
        if (leftStruct == null && left != null) {
            leftStruct = captured(LEFT_EYE, left);
            enrIdenInfo.leftEnrollNum = 1;
        }
        if (rightStruct == null && right != null) {
            rightStruct = captured(RIGHT_EYE, right);
            enrIdenInfo.rightEnrollNum = 1;
        }
        // Example: with only LEFT_EYE set in irisMode, this passes once leftStruct is filled, even
        // while rightStruct stays null.
        if ((irisMode & LEFT_EYE) != 0 && leftStruct == null
                || (irisMode & RIGHT_EYE) != 0 && rightStruct == null) {
            return;
        }
        stop();
        if (onCaptureComplete != null) {
            onCaptureComplete.onCaptureComplete(0, leftStruct, rightStruct, null);
        }
    }

    private EnrFeatrueStruct captured(int eye, byte[] template) {
        EnrFeatrueStruct struct = new EnrFeatrueStruct(eye);
        struct.templates.add(template);
        if (onCaptureProgress != null) {
            onCaptureProgress.onCaptureProgress(eye, 1, 1);
        }
        return struct;
    }

    @Override
    protected AlgoListeners.OnExitListener exitListener() {
        return onCaptureExit;
    }
}
