/*
 * USB camera wrapper with three cooperating parts. usbReceiver reacts to attach, detach and
 * permission broadcasts. openCamera finds the device, opens it and claims the interface with a
 * bulk IN endpoint. startPreview starts one reader thread per UsbRequest, which loops until
 * stopPreview closes that request. The reader works on local copies of the request, connection and
 * frame buffer, so later changes to the fields do not alter a running reader. Frames reach the
 * PreviewFrameListener on the reader thread, and only while the stop flag is clear.
 */
package com.drarovex.scanner.model;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.drarovex.irisalgo.util.EnumDeviceType;
import com.drarovex.scanner.callback.CameraPreviewCallback;
import com.drarovex.scanner.callback.CameraPreviewCallback.UVCPreviewCallback;
import com.drarovex.scanner.camera.PreviewInfo;
import com.drarovex.scanner.listener.PreviewFrameListener;

import java.nio.ByteBuffer;

/**
 * Reads the iris USB camera directly through android.hardware.usb: while previewing, a reader
 * thread takes Y8 frames of the current device's preview size from the bulk IN endpoint.
 */
public class RawUsbCameraWrapper extends PreviewInfo {
    /**
     * The permission reply is sent with this action, and the receiver's filter includes it, so the
     * answer comes back to usbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.drarovex.scanner.USB_PERMISSION";

    private Context context;
    private UsbManager usbManager;
    private PreviewFrameListener previewCallback;
    private UVCPreviewCallback uvcPreviewCallback;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpoint;
    /**
     * The request the reader thread is using; stopPreview closes it, which ends that thread.
     */
    private UsbRequest request;
    /**
     * A receiver registered without a handler runs on the main thread, so openCamera and
     * closeCamera can run there as well as on the caller's thread.
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Every action other than detach, meaning an attach or a permission reply, leads to
            // openCamera.
            if (!UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                // An attach or a granted permission opens the camera; a refusal does nothing.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true)) {
                    // openCamera returns at once when a connection is already open, so a repeated
                    // attach leaves it untouched.
                    openCamera();
                }
            } else if (usbDevice != null && usbDevice.equals(device)) {
                // onCameraDisconnected is sent only if a connection was open, while
                // onCameraDettached is always sent afterwards.
                if (connection != null && uvcPreviewCallback != null) {
                    uvcPreviewCallback.onCameraDisconnected();
                }
                closeCamera();
                device = null;
                // The current device type is cleared here, and createEnumDeviceFromUsbDevice sets
                // it again on the next successful open.
                EnumDeviceType.setCurrentDevice(null);
                if (uvcPreviewCallback != null) {
                    uvcPreviewCallback.onCameraDettached();
                }
            }
        }
    };

    public RawUsbCameraWrapper(Context context, CameraPreviewCallback cameraPreviewCallback,
                               PreviewFrameListener previewCallback) {
        this.context = context;
        this.previewCallback = previewCallback;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (cameraPreviewCallback instanceof UVCPreviewCallback) {
            uvcPreviewCallback = (UVCPreviewCallback) cameraPreviewCallback;
        }
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        // RECEIVER_NOT_EXPORTED accepts system broadcasts and this app's own. The permission
        // intent is limited to this package for that reason.
        context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Opens the attached iris device when permission is held, else asks for it; the answer comes
     * back to usbReceiver.
     */
    @Override
    public void openCamera() {
        // Opening is idempotent while a connection is held.
        if (connection != null) {
            return;
        }
        // A device counts as the iris camera when it has a non-empty model name. If several match,
        // the last one in iteration order is used.
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            if (!EnumDeviceType.getUsbDeviceModelName(usbDevice).isEmpty()) {
                device = usbDevice;
            }
        }
        if (device == null) {
            return;
        }
        if (!usbManager.hasPermission(device)) {
            // setPackage makes the broadcast explicit. FLAG_MUTABLE lets the system add
            // EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to the reply.
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            usbManager.requestPermission(device,
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
            // No connection is opened yet. When permission is granted, usbReceiver calls
            // openCamera again.
            return;
        }
        connection = usbManager.openDevice(device);
        // The current device type must be set before the preview size is read, since
        // getPreviewWidth and getPreviewHeight come from it.
        EnumDeviceType.createEnumDeviceFromUsbDevice(device);
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbIntf = device.getInterface(i);
            for (int j = 0; j < usbIntf.getEndpointCount(); j++) {
                UsbEndpoint ep = usbIntf.getEndpoint(j);
                // The last bulk IN endpoint found across all interfaces wins, and its interface is
                // the one claimed.
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    usbInterface = usbIntf;
                    endpoint = ep;
                }
            }
        }
        // true forces any kernel driver off the interface so the app can read it.
        connection.claimInterface(usbInterface, true);
        if (uvcPreviewCallback != null) {
            uvcPreviewCallback.onCameraConnected();
        }
    }

    @Override
    public void closeCamera() {
        // The reader is stopped before the connection closes, because its request runs on that
        // connection.
        stopPreview();
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }

    @Override
    public boolean startPreview() {
        // The flag is cleared before opening, so the reader hands on frames as soon as it starts.
        super.startPreview();
        openCamera();
        if (connection == null) {
            if (uvcPreviewCallback != null) {
                uvcPreviewCallback.onCameraDisconnected();
            }
            // Returns false while no device is present or permission is still pending. The caller
            // may call startPreview again once the camera is connected.
            return false;
        }
        // Only one reader runs per request, so a second startPreview while one is running starts
        // nothing new.
        if (request == null) {
            final UsbRequest reading = new UsbRequest();
            final UsbDeviceConnection readConnection = connection;
            // One byte per pixel: a 640x480 preview gives a 307200-byte buffer that is reused for
            // every frame.
            final byte[] frame = new byte[getPreviewWidth() * getPreviewHeight()];
            reading.initialize(readConnection, endpoint);
            request = reading;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each completed transfer moves the buffer's position forward through frame.
                    // The frame is complete when no space remains.
                    ByteBuffer buffer = ByteBuffer.wrap(frame);
                    while (read(reading, readConnection, buffer)) {
                        // A transfer may end short of a frame; only a whole frame is handed on.
                        if (!buffer.hasRemaining()) {
                            // Frames read while the preview is stopped are still drained from the
                            // device but discarded.
                            if (!isStopPreview()) {
                                // The listener gets the same array every time, so it must copy the
                                // data before the next frame overwrites it, as
                                // DetectThread.setData does.
                                previewCallback.onPreviewFrame(frame, RawUsbCameraWrapper.this);
                            }
                            // clear resets the position, so the next transfer starts again at byte
                            // 0.
                            buffer.clear();
                        }
                    }
                }
            }).start();
        }
        return true;
    }

    private static boolean read(UsbRequest reading, UsbDeviceConnection readConnection, ByteBuffer buffer) {
        try {
            // requestWait blocks until a request on this connection completes. A failed queue, or
            // a completion of some other request, ends the loop.
            return reading.queue(buffer) && readConnection.requestWait() == reading;
        } catch (IllegalStateException e) {
            // The request was closed while the reader waited.
            return false;
        }
    }

    @Override
    public boolean stopPreview() {
        super.stopPreview();
        if (request != null) {
            request.close();
            // Nulling the field lets the next startPreview build a new request and a new reader.
            request = null;
        }
        return true;
    }

    @Override
    public void release() {
        super.release();
        // closeCamera also stops the preview. The receiver is unregistered last, and a second
        // release would throw because it is no longer registered.
        closeCamera();
        context.unregisterReceiver(usbReceiver);
    }

    /**
     * This camera has no flash, so both flash methods do nothing.
     */
    @Override
    public void openFlashLED(int ledType) {
    }

    @Override
    public void closeFlashLED(int ledType) {
    }

    @Override
    public int getPreviewWidth() {
        // Taken from the current device type, which openCamera sets from the opened USB device.
        return EnumDeviceType.getCurrentDevice().getPreviewWidth();
    }

    @Override
    public int getPreviewHeight() {
        return EnumDeviceType.getCurrentDevice().getPreviewHeight();
    }

    /**
     * The open connection to the device, or null.
     */
    @Override
    public Object getCamera() {
        // The connection is a UsbDeviceConnection returned as Object, so callers must cast it.
        return connection;
    }
}
