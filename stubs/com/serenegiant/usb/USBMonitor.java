// Stand-in for the UVC camera library (com.serenegiant.usb with vendor additions), which is not
// served by a registry here: the members this SDK calls.
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.drarovex.irisalgo.util.EnumDeviceType;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches UsbManager's attach, detach and permission broadcasts and reports them to the listener;
 * a device is connected (opened) once permission is held.
 */
public class USBMonitor {
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onDettach(UsbDevice device);

        void onCancel(UsbDevice device);
    }

    /**
     * The open connection to one device.
     */
    public static class UsbControlBlock {
        private final UsbDeviceConnection connection;

        UsbControlBlock(UsbDeviceConnection connection) {
            this.connection = connection;
        }

        void close() {
            connection.close();
        }
    }

    private final Context context;
    private final UsbManager usbManager;
    private final OnDeviceConnectListener listener;
    private final Map<UsbDevice, UsbControlBlock> ctrlBlocks = new HashMap<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                listener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                UsbControlBlock ctrlBlock = ctrlBlocks.remove(device);
                if (ctrlBlock != null) {
                    listener.onDisconnect(device, ctrlBlock);
                    ctrlBlock.close();
                }
                listener.onDettach(device);
            } else if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                connect(device);
            } else {
                listener.onCancel(device);
            }
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void destroy() {
        context.unregisterReceiver(receiver);
        for (UsbControlBlock ctrlBlock : ctrlBlocks.values()) {
            ctrlBlock.close();
        }
        ctrlBlocks.clear();
    }

    /**
     * Connects at once when permission is held, else asks the user through UsbManager; the answer
     * comes back as a broadcast.
     */
    public void requestPermission(UsbDevice device) {
        if (device == null) {
            return;
        }
        if (hasPermission(device)) {
            connect(device);
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            usbManager.requestPermission(device,
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
        }
    }

    public boolean hasPermission(UsbDevice device) {
        return device != null && usbManager.hasPermission(device);
    }

    /**
     * The attached device whose ids EnumDeviceType knows, or null.
     */
    public UsbDevice getIKDevice() {
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (!EnumDeviceType.getUsbDeviceModelName(device).isEmpty()) {
                return device;
            }
        }
        return null;
    }

    /**
     * Reports the iris device as attached again.
     */
    public void trigger() {
        UsbDevice device = getIKDevice();
        if (device != null) {
            listener.onAttach(device);
        }
    }

    private void connect(UsbDevice device) {
        UsbControlBlock ctrlBlock = ctrlBlocks.get(device);
        boolean createNew = ctrlBlock == null;
        if (createNew) {
            ctrlBlock = new UsbControlBlock(usbManager.openDevice(device));
            ctrlBlocks.put(device, ctrlBlock);
        }
        listener.onConnect(device, ctrlBlock, createNew);
    }
}
