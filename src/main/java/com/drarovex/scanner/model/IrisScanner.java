/*
 * The surface an app drives a scanner through. It sets enrolled data with setIrisData, starts one
 * of three tasks with its params and callback, and stops, pauses or releases the scanner. The
 * three FeatureList arguments match the constructor arguments of IdentifyTask.
 */
package com.drarovex.scanner.model;

import com.drarovex.irisalgo.util.FeatureList;
import com.drarovex.sc.dm.EnrollParams;
import com.drarovex.sc.dm.IdentifyParams;
import com.drarovex.scanner.callback.IrisCaptureCallback;
import com.drarovex.scanner.callback.IrisProcessCallback;
import com.drarovex.scanner.dm.CaptureParams;

public interface IrisScanner {
    void restartCamera();

    void pause();

    void saveImage(boolean save);

    void doCaptureTask(CaptureParams params, IrisCaptureCallback callback);

    void doEnrollTask(EnrollParams params, IrisProcessCallback callback);

    void doIdentifyTask(IdentifyParams params, IrisProcessCallback callback);

    void release();

    void stopAlgo();

    boolean isActive();

    void setIrisData(FeatureList first, FeatureList second, FeatureList third);

    void updateReserveInfo(int reserve);
}
