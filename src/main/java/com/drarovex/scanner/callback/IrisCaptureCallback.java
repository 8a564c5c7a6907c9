/*
 * The callback an app passes to doCaptureTask. Its progress and completion methods take the same
 * arguments as the capture listeners in AlgoListeners.
 */
package com.drarovex.scanner.callback;

import com.drarovex.irisalgo.util.EnrFeatrueStruct;
import com.drarovex.scanner.model.EyePosition;

public interface IrisCaptureCallback {
    void onAlgoExit();

    void onCaptureProgress(int state, int current, int total);

    void onCaptureComplete(int result, EnrFeatrueStruct firstStruct, EnrFeatrueStruct secondStruct, EnrFeatrueStruct thirdStruct);

    void onEyeDetected(boolean detected, EyePosition leftEye, EyePosition rightEye, int distance);

    void onUIStatusUpdate(int status);
}
