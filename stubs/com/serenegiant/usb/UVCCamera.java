// Stand-in for the UVC camera library (com.serenegiant.usb with vendor additions), which is not
// served by a registry here: the members this SDK calls.
package com.serenegiant.usb;

import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain device stand-in, not a camera: it records what it is set to and, while previewing,
 * passes each frame played into it with playFrame to the frame callback.
 */
public class UVCCamera {
    public USBMonitor.UsbControlBlock ctrlBlock;
    public int previewWidth, previewHeight, previewType;
    public int brightness, contrast, hue, saturation, sharpness, gamma, whiteBalance, gain, exposure;
    /**
     * Every setLamp call in order, as lamp and state pairs.
     */
    public final List<Integer> lamps = new ArrayList<>();
    public boolean previewing;
    public IFrameCallback frameCallback;

    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        this.ctrlBlock = ctrlBlock;
    }

    public void destroy() {
        previewing = false;
        ctrlBlock = null;
    }

    public void setPreviewSize(int width, int height, int type) {
        previewWidth = width;
        previewHeight = height;
        previewType = type;
    }

    /**
     * Ignores the surface, where the library's UVCCamera draws the preview onto it.
     */
    public void setPreviewDisplay(Surface surface) {
    }

    /**
     * pixelFormat is ignored: the library converts frames to that format before the callback,
     * while here the played bytes are passed on as they are.
     */
    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        frameCallback = callback;
    }

    public void startPreview() {
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    /**
     * The device holds no parameters of its own to read back.
     */
    public void updateCameraParams() {
    }

    public void setBrightness(int value) {
        brightness = value;
    }

    public void setContrast(int value) {
        contrast = value;
    }

    public void setHue(int value) {
        hue = value;
    }

    public void setSaturation(int value) {
        saturation = value;
    }

    public void setSharpness(int value) {
        sharpness = value;
    }

    public void setGamma(int value) {
        gamma = value;
    }

    public void setWhiteBlance(int value) {
        whiteBalance = value;
    }

    public void setGain(int value) {
        gain = value;
    }

    public void setExposure(int value) {
        exposure = value;
    }

    public void setLamp(int lamp, int state) {
        lamps.add(lamp);
        lamps.add(state);
    }

    /**
     * Plays one frame of Y8 pixels into the camera.
     */
    public void playFrame(byte[] y8) {
        if (previewing && frameCallback != null) {
            frameCallback.onFrame(ByteBuffer.wrap(y8));
        }
    }
}
