/*
 * Template for a camera wrapper. Subclasses supply the open, close, flash and size methods. A
 * subclass that overrides startPreview, stopPreview or release must call the base version, since
 * only these write the stop flag.
 */
package com.drarovex.scanner.camera;

import com.drarovex.irisalgo.util.EnumDeviceType;

/**
 * Base of the camera wrappers that CameraManager delegates to. It holds the stop flag that the
 * frame callbacks check; it is set until the first startPreview.
 */
public abstract class PreviewInfo {

    /**
     * volatile because frame reader threads check the flag while other threads change it.
     */
    private volatile boolean stopPreview = true;

    public abstract void openCamera();

    public abstract void closeCamera();

    public abstract void openFlashLED(int ledType);

    public abstract void closeFlashLED(int ledType);

    public abstract int getPreviewWidth();

    public abstract int getPreviewHeight();

    public abstract Object getCamera();

    public boolean startPreview() {
        stopPreview = false;
        return true;
    }

    public boolean stopPreview() {
        stopPreview = true;
        return true;
    }

    public boolean isStopPreview() {
        return stopPreview;
    }

    public void release() {
        stopPreview = true;
    }

    /**
     * pause only raises the flag. The camera stays open, and startPreview resumes frame delivery.
     */
    public void pause() {
        stopPreview = true;
    }

    /**
     * Runs the subclass's close and then its open, in that order.
     */
    public void reconnect() {
        closeCamera();
        openCamera();
    }

    /**
     * The defaults below are for wrappers without exposure control: the setters do nothing, getAE
     * and getGain return -1, and the brightness getter returns 0.
     */
    public void updateAEandGain(int ae, float gain) {
    }

    public int getAE() {
        return -1;
    }

    public float getGain() {
        return -1;
    }

    public void setCameraBrightness(int brightness) {
    }

    public int getCameraBrightness() {
        return 0;
    }

    public int getCameraRotateAngle() {
        // Read from the current device type on every call, so it follows a change of device.
        return EnumDeviceType.getCurrentDevice().getRotateAngle();
    }
}
