/*
 * Drives a USB UVC camera through the com.serenegiant.usb library, with a USBMonitor reporting
 * attach, connect, disconnect and detach. When the callback passed in is a UVCPreviewCallback the
 * constructor registers the monitor; an attach leads to a permission request, and a new connection
 * opens the UVCCamera on its control block, configures it for the device type and notifies the
 * callback. startPreview checks permission, makes the USB device current, installs frameListener
 * and starts streaming; each frame is copied into a reused buffer and handed to the
 * PreviewFrameListener. uvcCamera and the exposure step index are static and shared with the
 * static exposure methods.
 */
package com.drarovex.scanner.model;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.Surface;

import com.drarovex.core.detect.DnSmpDetect;
import com.drarovex.irisalgo.util.EnumDeviceType;
import com.drarovex.scanner.callback.CameraPreviewCallback;
import com.drarovex.scanner.callback.CameraPreviewCallback.UVCPreviewCallback;
import com.drarovex.scanner.listener.PreviewFrameListener;
import com.drarovex.scanner.camera.PreviewInfo;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.USBMonitor.OnDeviceConnectListener;
import com.serenegiant.usb.USBMonitor.UsbControlBlock;
import com.serenegiant.usb.UVCCamera;

import drarovex.algo.algorithm.JRemoveBlinkInfoArray;
import drarovex.algo.algorithm.irIrisRecognition;

import java.nio.ByteBuffer;

public class UvcCameraWrapper extends PreviewInfo {

    /**
     * Static, so every instance and the static exposure methods act on the same camera; openCamera
     * and closeCamera replace or clear it.
     */
    private static UVCCamera uvcCamera;
    /**
     * True until the USB_UVC100 warm-up in startPreview has run for the current camera object;
     * closeCamera sets it back.
     */
    private boolean isNeedOpenCamera = true;
    private Context context;
    private EnumDeviceType deviceType;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private PreviewFrameListener previewCallback;
    private UVCPreviewCallback uvcPreviewCallback;
    private USBMonitor usbMonitor;
    private USBMonitor.UsbControlBlock uvcControlBlock;
    private OnDeviceConnectListener onDeviceConnectListener = new OnDeviceConnectListener() {

        @Override
        public void onAttach(UsbDevice device) {
            // After release the monitor is null and attaches are ignored.
            if (usbMonitor != null) {
                usbMonitor.requestPermission(device);
            }
        }

        @Override
        public void onConnect(UsbDevice device,
                              UsbControlBlock ctrlBlock, boolean createNew) {
            // Only a connection flagged as new opens the camera; other connect reports are
            // ignored.
            if (!createNew) {
                return;
            }
            if (uvcCamera == null) {
                openCamera();
            }
            // The camera is opened on the device before configureCamera, so preview size and image
            // settings are applied to an opened device.
            uvcControlBlock = ctrlBlock;
            uvcCamera.open(uvcControlBlock);
            // configureCamera then reassigns deviceType from EnumDeviceType.getCurrentDevice()
            // before it reads the preview size.
            deviceType = EnumDeviceType.createEnumDeviceFromUsbDevice(device);
            configureCamera();
            if (uvcPreviewCallback != null) {
                uvcPreviewCallback.onCameraConnected();
            }
        }

        @Override
        public void onDisconnect(UsbDevice device,
                                 UsbControlBlock ctrlBlock) {
            // Only the callback is told; the camera stays allocated until a detach or close.
            if (uvcPreviewCallback != null) {
                uvcPreviewCallback.onCameraDisconnected();
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
            // Detach, unlike disconnect, tears the camera down: the current device is cleared and
            // closeCamera frees the UVCCamera before the callback runs.
            DnSmpDetect.getInstance().resetDevVerify();//重置验证状态
            if (EnumDeviceType.isSpecificDevice(EnumDeviceType.USB_M21C)) {
                irIrisRecognition.IKIRChipEncryptUnInit();
            }
            EnumDeviceType.setCurrentDevice(null);
            closeCamera();
            if (uvcPreviewCallback != null) {
                uvcPreviewCallback.onCameraDettached();
            }
        }

        @Override
        public void onCancel(UsbDevice device) {
        }
    };

    public UvcCameraWrapper(Context context,
                            CameraPreviewCallback cameraPreviewCallback,
                            PreviewFrameListener previewCallback) {
        this.context = context;
        this.previewCallback = previewCallback;
        // The surface wraps an offscreen texture, so frames can stream without a visible view;
        // both live until release.
        surfaceTexture = new SurfaceTexture(0);
        surface = new Surface(surfaceTexture);
        deviceType = EnumDeviceType.getCurrentDevice();

        // Without a UVCPreviewCallback no monitor is created, and startPreview then returns false
        // on every call.
        if (cameraPreviewCallback instanceof UVCPreviewCallback) {
            uvcPreviewCallback = (UVCPreviewCallback) cameraPreviewCallback;
            usbMonitor = new USBMonitor(this.context, onDeviceConnectListener);
            usbMonitor.register();
        }
    }

    @Override
    public void openCamera() {
        // Any existing camera is destroyed first, which also resets isNeedOpenCamera and
        // frameBuffer, so each open starts from a fresh UVCCamera.
        if (uvcCamera != null) {
            closeCamera();
        }
        uvcCamera = new UVCCamera();
        configureCamera();
    }

    @Override
    public void closeCamera() {
        if (uvcCamera != null) {
            uvcCamera.stopPreview();
            uvcCamera.setFrameCallback(null, 0);
            uvcCamera.destroy();
            // Set back to true so the next preview on USB_UVC100 runs the configure and start/stop
            // cycle again; the next camera's frames get a buffer of their own size.
            isNeedOpenCamera = true;
            frameBuffer = null;
            uvcCamera = null;
        }
    }

    @Override
    public boolean startPreview() {
        super.startPreview();
        // A camera object is created here if none exists, even when a check below then returns
        // false.
        if (uvcCamera == null) {
            openCamera();
        }
        if (usbMonitor == null) {
            return false;
        }
        UsbDevice uvcDevice = usbMonitor.getIKDevice();
        // Without permission the callback is told the camera is disconnected, permission is
        // requested and false is returned; once granted, the connect event opens the camera and
        // startPreview can be called again.
        if (!usbMonitor.hasPermission(uvcDevice)) {
            if (uvcPreviewCallback != null) {
                uvcPreviewCallback.onCameraDisconnected();
            }
            usbMonitor.requestPermission(usbMonitor.getIKDevice());
            return false;
        }
        // The device found by the monitor becomes the current device, so the isSpecificDevice
        // checks below and configureCamera follow it.
        deviceType = EnumDeviceType.createEnumDeviceFromUsbDevice(uvcDevice);
        EnumDeviceType.setCurrentDevice(deviceType);
        // On USB_UVC100 the camera is configured, started and stopped once before real streaming;
        // isNeedOpenCamera limits this to the first startPreview after each open.
        if (EnumDeviceType.isSpecificDevice(EnumDeviceType.USB_UVC100) && isNeedOpenCamera) {
            configureCamera();
            uvcCamera.startPreview();
            uvcCamera.stopPreview();
            isNeedOpenCamera = false;
        }

        if (EnumDeviceType.isSpecificDevice(EnumDeviceType.USB_21B)) {
            irIrisRecognition.IKIRRBinitRemoveBlinkInfo(JRemoveBlinkInfoArray.getInstance());
        }
        // Surface and frame callback are set again on every start, since stopPreview detaches the
        // surface.
        uvcCamera.setPreviewDisplay(surface);
        uvcCamera.setFrameCallback(frameListener, 3);
        uvcCamera.startPreview();
        // true means streaming was started; the false returns above mean no monitor or no
        // permission yet.
        return true;
    }

    @Override
    public boolean stopPreview() {
        super.stopPreview();
        if (uvcCamera != null) {
            // The surface is detached but the frame callback stays; the isStopPreview check in
            // onFrame is what drops frames after this.
            uvcCamera.setPreviewDisplay(null);
            if (uvcCamera != null) {
                uvcCamera.stopPreview();
            }
        }
        return true;
    }

    @Override
    public void openFlashLED(int ledType) {
    }

    @Override
    public void closeFlashLED(int ledType) {
        // Only USB_UVC100 has lamp control here; on other devices this does nothing, like
        // openFlashLED.
        if (EnumDeviceType.isSpecificDevice(EnumDeviceType.USB_UVC100)) {
            if (uvcCamera == null) {
                return;
            }
            uvcCamera.setLamp(6, 0);
            // Green is checked first: ledType 6 (green and red) runs only the green pair, and
            // ledType 1 (white) runs only the first setLamp call.
            if ((ledType & CameraManager.FLASH_LED_GREEN) != 0) {
                uvcCamera.setLamp(2, 1);
                uvcCamera.setLamp(2, 0);
            } else if ((ledType & CameraManager.FLASH_LED_RED) != 0) {
                uvcCamera.setLamp(1, 1);
                uvcCamera.setLamp(1, 0);
            }
            // firstFrame is re-armed, so the next delivered frame sends the start-of-stream lamp
            // calls again.
            firstFrame = true;
        }
    }

    @Override
    public void release() {
        super.release();
        // The monitor is destroyed first so no USB event reaches the camera during teardown. The
        // surface and its texture are released only after the camera is closed.
        if (usbMonitor != null) {
            usbMonitor.destroy();
            usbMonitor = null;
        }

        closeCamera();

        if (surface != null) {
            surface.release();
            surfaceTexture.release();
            surface = null;
        }
        frameBuffer = null;
        deviceType = null;
        previewCallback = null;
        frameListener = null;
        uvcPreviewCallback = null;
        // After release this object is not reusable: the monitor is gone, so startPreview returns
        // false.
        onDeviceConnectListener = null;
    }

    @Override
    public void reconnect() {
        // Reconnection is left to the monitor's trigger; with no monitor, after release or without
        // a UVCPreviewCallback, nothing happens.
        if (usbMonitor != null) {
            usbMonitor.trigger();
        }
    }

    @Override
    public int getPreviewHeight() {
        if (deviceType != null) {
            return deviceType.getPreviewHeight();
        }
        return 0;
    }

    @Override
    public int getPreviewWidth() {
        if (deviceType != null) {
            return deviceType.getPreviewWidth();
        }
        return 0;
    }

    /**
     * True after construction and after closeFlashLED on USB_UVC100; the next delivered frame
     * sends the lamp calls once and clears it.
     */
    private boolean firstFrame = true;
    /**
     * Allocated at the first frame's capacity and reused until closeCamera drops it. Each frame
     * copies exactly this many bytes, so frame size must stay constant while the buffer lives. The
     * same array goes to the listener every time and is overwritten by the next frame.
     */
    private byte[] frameBuffer;
    private IFrameCallback frameListener = new IFrameCallback() {

        @Override
        public void onFrame(ByteBuffer frame) {
            // Frames that arrive after the base class marks preview stopped are dropped, lamp
            // calls included.
            if(isStopPreview()){
                return;
            }
            if (firstFrame) {
                uvcCamera.setLamp(3, 1);
                uvcCamera.setLamp(4, 1);
                uvcCamera.setLamp(5, 1);
                firstFrame = false;
            }
            if (previewCallback != null) {
                if (uvcCamera != null) {
                    if (frameBuffer == null) {
                        frameBuffer = new byte[frame.capacity()];
                    }
                    // Copies exactly frameBuffer.length bytes; ByteBuffer.get throws
                    // BufferUnderflowException if fewer bytes remain than that.
                    frame.get(frameBuffer, 0, frameBuffer.length);
                    previewCallback.onPreviewFrame(frameBuffer,
                            UvcCameraWrapper.this);
                }
            }

        }

    };

    private void configureCamera() {
        // Does nothing until a camera object exists; openCamera, onConnect and startPreview all
        // call it.
        if (uvcCamera == null) {
            return;
        }
        // Sizes and tuning come from the current device, not from any deviceType a caller assigned
        // just before.
        deviceType = EnumDeviceType.getCurrentDevice();
        int w = deviceType.getPreviewWidth();
        int h = deviceType.getPreviewHeight();
        int type = deviceType.getIntParam();
        String modelName = deviceType.getModelName();

        try {
            uvcCamera.setPreviewSize(w, h, type);
            uvcCamera.updateCameraParams();

            // The exposure index is reset to 0 for every model; only the M21C branch moves it, to
            // 3, and applies exposureSteps[3], which is 500.
            currentFrame = 0;
            // A model name with no branch gets only the preview size; none of the image settings
            // below change.
            if (modelName == "100A") {
                uvcCamera.setBrightness(50);
                uvcCamera.setContrast(55);
                uvcCamera.setHue(0);
                uvcCamera.setSaturation(0);
                uvcCamera.setSharpness(0);
                uvcCamera.setGamma(75);
                uvcCamera.setWhiteBlance(4600);
                uvcCamera.setGain(0);
            } else if (modelName == "SUNPLUS") {
                uvcCamera.setBrightness(146);
                uvcCamera.setContrast(41);
                uvcCamera.setHue(0);
                uvcCamera.setSaturation(64);
                uvcCamera.setSharpness(1);
                uvcCamera.setGamma(98);
                uvcCamera.setWhiteBlance(4000);

            } else if (modelName == "M21C") {
                uvcCamera.setBrightness(-13);
                uvcCamera.setContrast(45);
                uvcCamera.setHue(0);
                uvcCamera.setSaturation(64);
                uvcCamera.setSharpness(60);
                uvcCamera.setGamma(400);
                uvcCamera.setWhiteBlance(4600);
                uvcCamera.setGain(2);
                currentFrame = 3;
                uvcCamera.setExposure(exposureSteps[currentFrame]);
            } else if (modelName == "21B") {
                uvcCamera.setBrightness(117);
                uvcCamera.setContrast(50);
                uvcCamera.setHue(0);
                uvcCamera.setSaturation(1);
                uvcCamera.setSharpness(8);
                uvcCamera.setGamma(150);
                uvcCamera.setWhiteBlance(4000);
                uvcCamera.setGain(0);
            }
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {

            uvcCamera.setPreviewDisplay(surface);
            uvcCamera.setFrameCallback(frameListener,
                    3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public Object getCamera() {
        return this.uvcCamera;
    }

    /**
     * Index into exposureSteps, shared by all instances; the step methods keep it within 0 to 3.
     */
    public static int currentFrame;
    private static final int[] exposureSteps = new int[]{300, 350, 425, 500};

    /**
     * Steps one exposure value down and restarts the preview; with no camera or at index 0 it does
     * nothing. From index 3 it moves to 2 and sets 425.
     */
    public static void reduceExposure() {
        if (uvcCamera == null) {
            return;
        }
        if (currentFrame <= 0) {
            return;
        }
        uvcCamera.updateCameraParams();
        currentFrame--;
        uvcCamera.setExposure(exposureSteps[currentFrame]);
        uvcCamera.startPreview();
    }

    /**
     * Steps one value up and restarts the preview, stopping at the last index: from 1 it moves to
     * 2 and sets 425, and at 3 nothing changes.
     */
    public static void addExposure() {
        if (uvcCamera == null) {
            return;
        }
        if (currentFrame >= exposureSteps.length - 1) {
            return;
        }
        uvcCamera.updateCameraParams();
        currentFrame++;
        uvcCamera.setExposure(exposureSteps[currentFrame]);
        uvcCamera.startPreview();
    }

    /**
     * Returns the step at the current index, for example 500 after an M21C configure.
     */
    public static int getExposure() {
        return exposureSteps[currentFrame];
    }

}
