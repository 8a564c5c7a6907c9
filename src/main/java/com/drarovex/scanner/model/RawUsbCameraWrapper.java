package com.drarovex.scanner.model;

import android.content.Context;

import com.drarovex.scanner.callback.CameraPreviewCallback;
import com.drarovex.scanner.camera.PreviewInfo;
import com.drarovex.scanner.listener.PreviewFrameListener;

/**
 * Reads the iris USB camera directly through android.hardware.usb.
 */
public class RawUsbCameraWrapper extends PreviewInfo {

    public RawUsbCameraWrapper(Context context, CameraPreviewCallback cameraPreviewCallback,
                               PreviewFrameListener previewCallback) {
    }

    @Override
    public void openCamera() {
    }

    @Override
    public void closeCamera() {
    }

    @Override
    public void openFlashLED(int ledType) {
    }

    @Override
    public void closeFlashLED(int ledType) {
    }

    @Override
    public int getPreviewWidth() {
        return 0;
    }

    @Override
    public int getPreviewHeight() {
        return 0;
    }

    @Override
    public Object getCamera() {
        return null;
    }
}
