// Stand-in for the UVC camera library (com.serenegiant.usb with vendor additions), which is not
// served by a registry here: the members this SDK calls.
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
