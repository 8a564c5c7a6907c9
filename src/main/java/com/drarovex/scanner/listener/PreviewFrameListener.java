/*
 * RawUsbCameraWrapper passes each whole frame here, with itself as the info.
 */
package com.drarovex.scanner.listener;

import com.drarovex.scanner.camera.PreviewInfo;

public interface PreviewFrameListener {
    void onPreviewFrame(byte[] frame, PreviewInfo info);
}
