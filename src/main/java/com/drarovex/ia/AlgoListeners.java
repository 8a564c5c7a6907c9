/*
 * Declares the callback types that the capture, enroll and identify tasks use to report progress,
 * completion and exit, with one single-method listener interface per event.
 */
package com.drarovex.ia;

import com.drarovex.irisalgo.util.EnrFeatrueStruct;

public class AlgoListeners {
    public interface OnExitListener {
        void onExit(boolean exitFlag);
    }

    public interface OnCaptureProgressListener {
        void onCaptureProgress(int state, int current, int total);
    }

    public interface OnCaptureCompleteListener {
        void onCaptureComplete(int result, EnrFeatrueStruct firstStruct, EnrFeatrueStruct secondStruct, EnrFeatrueStruct thirdStruct);
    }

    public interface OnEnrollProgressListener {
        void onEnrollProgress(int state, int current, int total);
    }

    public interface OnEnrollCompleteListener {
        void onEnrollComplete(int result, EnrFeatrueStruct firstStruct, EnrFeatrueStruct secondStruct, EnrFeatrueStruct thirdStruct);
    }

    public interface OnIdenSuccessListener {
        /**
         * IdentifyTask passes result 0 and the index of the matching entry in the first and second
         * lists, with -1 for an eye that did not match.
         */
        void onIdenSuccess(int result, int firstValue, int secondValue);
    }
}
