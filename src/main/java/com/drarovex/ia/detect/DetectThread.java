/*
 * Runs detectEye on its own thread one frame at a time and publishes the latest eye results in
 * volatile fields for other threads to poll. The busy flag, guarded by this thread's monitor, is
 * the handshake. setData copies a frame in and sets busy; run clears busy only after detection and
 * publishing. The frame buffer is therefore never rewritten while detectEye reads it. quit makes
 * the loop end at its next wait.
 */
package com.drarovex.ia.detect;

import com.drarovex.core.detect.DnSmpDetect;
import com.drarovex.ia.AlgoTask;
import com.drarovex.scanner.model.EyePosition;

import drarovex.algo.algorithm.EyeDetectionInfo;

/**
 * Runs eye detection off the camera thread. setData hands over a copy of a frame only while the
 * thread is idle; frames that come while it is busy are dropped.
 */
public class DetectThread extends Thread {
    /**
     * Null when the last frame had no task or gave no detection.
     */
    public volatile EyeDetectionInfo eyeInfo;
    public volatile EyePosition leftEye;
    public volatile EyePosition rightEye;

    private byte[] frame;
    private int height, width, rotation;
    private boolean mirror;
    private float leftMargin, rightMargin, upMargin, bottomMargin;
    private AlgoTask algo;
    private DnSmpDetect detector;
    private boolean busy;
    private boolean ended;

    public synchronized void setData(byte[] frame, int height, int width, int rotation, boolean mirror,
                                     float leftMargin, float rightMargin, float upMargin, float bottomMargin,
                                     AlgoTask algo, DnSmpDetect detector) {
        if (busy || ended) {
            return;
        }
        // The buffer is reused while the frame length stays the same and replaced when it changes.
        // For example, a switch from 640x480 to 1280x720 allocates a new array.
        if (this.frame == null || this.frame.length != frame.length) {
            this.frame = new byte[frame.length];
        }
        // The caller's array is copied because the camera reader reuses it for the next frame.
        System.arraycopy(frame, 0, this.frame, 0, frame.length);
        this.height = height;
        this.width = width;
        this.rotation = rotation;
        this.mirror = mirror;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.upMargin = upMargin;
        this.bottomMargin = bottomMargin;
        this.algo = algo;
        this.detector = detector;
        busy = true;
        // Wakes waitForFrame, which is blocked while busy is false.
        notifyAll();
    }

    @Override
    public void run() {
        while (waitForFrame()) {
            // With no task given, detection is skipped and all three results are cleared.
            EyeDetectionInfo eyes = algo == null ? null : detector.detectEye(frame, height, width,
                    rotation, mirror, leftMargin, rightMargin, upMargin, bottomMargin, algo);
            if (eyes == null) {
                eyeInfo = null;
                leftEye = null;
                rightEye = null;
            } else {
                // The positions go out before eyeInfo, which readers check first.
                rightEye = new EyePosition(eyes.rIrisRow, eyes.rIrisCol, eyes.rIrisRadius, eyes.rImFlag != -1);
                leftEye = new EyePosition(eyes.lIrisRow, eyes.lIrisCol, eyes.lIrisRadius, eyes.lImFlag != -1);
                eyeInfo = eyes;
            }
            // busy is cleared only after the results are out. setData refuses frames until then,
            // so results and buffer always belong to the same frame.
            synchronized (this) {
                busy = false;
            }
        }
    }

    /** Waits for the next frame; false once quit() was called. */
    private synchronized boolean waitForFrame() {
        while (!busy && !ended) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt ends the thread the same way quit does.
                return false;
            }
        }
        // Once quit has been called this returns false, even if a frame is waiting.
        return !ended;
    }

    public synchronized void quit() {
        ended = true;
        notifyAll();
    }
}
