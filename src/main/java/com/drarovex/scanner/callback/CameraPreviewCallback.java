/*
 * RawUsbCameraWrapper checks at construction whether its callback is a UVCPreviewCallback. If it
 * is, the wrapper reports connect, disconnect and detach events to it.
 */
package com.drarovex.scanner.callback;

/**
 * Receives the down-sampled preview frames. An app that uses a USB camera passes a
 * UVCPreviewCallback, which also hears the camera's connection events.
 */
public interface CameraPreviewCallback {
    void onPreviewFrame(byte[] image, int width, int height);

    interface UVCPreviewCallback extends CameraPreviewCallback {
        void onCameraConnected();

        void onCameraDisconnected();

        void onCameraDettached();
    }
}
