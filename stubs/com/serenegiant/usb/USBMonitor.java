// Stand-in for the UVC camera library (com.serenegiant.usb with vendor additions), which is not
// served by a registry here: the members this SDK calls.
package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class USBMonitor {

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onDettach(UsbDevice device);

        void onCancel(UsbDevice device);
    }

    public static class UsbControlBlock {
    }

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
    }

    public void register() {
    }

    public void destroy() {
    }

    public void requestPermission(UsbDevice device) {
    }

    public boolean hasPermission(UsbDevice device) {
        return false;
    }

    public UsbDevice getIKDevice() {
        return null;
    }

    public void trigger() {
    }
}
