// Stand-in for the UVC camera library (com.serenegiant.usb with vendor additions), which is not
// served by a registry here: the members this SDK calls.
package com.serenegiant.usb;

import android.view.Surface;

public class UVCCamera {
    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
    }

    public void destroy() {
    }

    public void setPreviewSize(int width, int height, int type) {
    }

    public void setPreviewDisplay(Surface surface) {
    }

    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void updateCameraParams() {
    }

    public void setBrightness(int value) {
    }

    public void setContrast(int value) {
    }

    public void setHue(int value) {
    }

    public void setSaturation(int value) {
    }

    public void setSharpness(int value) {
    }

    public void setGamma(int value) {
    }

    public void setWhiteBlance(int value) {
    }

    public void setGain(int value) {
    }

    public void setExposure(int value) {
    }

    public void setLamp(int lamp, int state) {
    }
}
