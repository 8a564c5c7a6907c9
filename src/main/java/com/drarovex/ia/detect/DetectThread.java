package com.drarovex.ia.detect;

import com.drarovex.core.detect.DnSmpDetect;
import com.drarovex.ia.AlgoTask;
import com.drarovex.scanner.model.EyePosition;

import drarovex.algo.algorithm.EyeDetectionInfo;

/**
 * Runs eye detection off the camera thread.
 */
public class DetectThread extends Thread {
    public volatile EyeDetectionInfo abcdr;
    public volatile EyePosition lei;
    public volatile EyePosition rei;

    public void setData(byte[] frame, int height, int width, int rotation, boolean mirror,
                        float leftMargin, float rightMargin, float upMargin, float bottomMargin,
                        AlgoTask algo, DnSmpDetect detector) {
    }

    public void st() {
    }
}
