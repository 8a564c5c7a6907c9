/*
 * The single hook through which the detector hands frames to the running task. AlgoTask implements
 * it and reads only left, right and irisRadius.
 */
package com.drarovex.ia;

import drarovex.algo.algorithm.EyeDetectionInfo;

/**
 * Receives each frame's 640x480 eye crops (null for an eye that is not needed) from
 * DnSmpDetect.
 */
public interface ProcessCallback {
    void processImage(byte[] image, int frameNum, int height, int width, int leftRow, int leftCol,
                      int rightRow, int rightCol, byte[] left, byte[] right, int irisRadius,
                      EyeDetectionInfo eyes);
}
