/*
 * The callback shared by doEnrollTask and doIdentifyTask. onEnrollProgress and onEnrollComplete
 * take the enroll listeners' arguments, and onIdentifyComplete takes those of
 * OnIdenSuccessListener.
 */
package com.drarovex.scanner.callback;

import com.drarovex.irisalgo.util.EnrFeatrueStruct;
import com.drarovex.scanner.model.EyePosition;

public interface IrisProcessCallback {
    void onAlgoExit();

    void onEnrollProgress(int state, int current, int total);

    void onEnrollComplete(int result, EnrFeatrueStruct firstStruct, EnrFeatrueStruct secondStruct, EnrFeatrueStruct thirdStruct);

    void onIdentifyComplete(int result, int firstValue, int secondValue);

    void onEyeDetected(boolean detected, EyePosition leftEye, EyePosition rightEye, int distance);

    void onUIStatusUpdate(int status);
}
