/*
 * Checks how IrisScanController and CameraManager handle USB iris cameras under Robolectric: UVC
 * cameras reported through UsbManager attach, detach and permission broadcasts, and a raw USB
 * camera read through its device connection. Devices are built by device and registered in the
 * shadow UsbManager, and broadcast idles the main looper so the receivers run before the test goes
 * on. The preview callback records connection events and a copy of each frame the app gets, and
 * the task callback records enroll progress. From these records the tests assert device type,
 * camera settings, frame sizes and pixels, exposure and lamp calls; tearDown resets the static
 * device settings.
 */
package com.drarovex.scanner.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.drarovex.ia.detect.EyeDetectionTest;
import com.drarovex.irisalgo.util.Config;
import com.drarovex.irisalgo.util.EnrFeatrueStruct;
import com.drarovex.irisalgo.util.EnumDeviceType;
import com.drarovex.sc.dm.EnrollParams;
import com.drarovex.scanner.callback.CameraPreviewCallback;
import com.drarovex.scanner.callback.IrisProcessCallback;
import com.serenegiant.usb.UVCCamera;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbCameraTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
    /**
     * Callback records kept in lists that can be added to from another thread while the test reads
     * them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Enroll progress as "state current", which the first test waits on as "1 1".
     */
    private final List<String> progress = new CopyOnWriteArrayList<>();
    /** The app's preview frames, each as "width x height" and its pixels. */
    private final BlockingQueue<Object[]> shown = new LinkedBlockingQueue<>();
    private IrisScanController controller;

    private final CameraPreviewCallback.UVCPreviewCallback preview = new CameraPreviewCallback.UVCPreviewCallback() {
        @Override public void onPreviewFrame(byte[] image, int width, int height) {
            // The copy keeps the pixels as they were when the frame arrived, whatever is done with
            // the passed array afterwards.
            shown.add(new Object[]{width + "x" + height, image.clone()});
        }
        @Override public void onCameraConnected() { events.add("connected"); }
        @Override public void onCameraDisconnected() { events.add("disconnected"); }
        @Override public void onCameraDettached() { events.add("dettached"); }
    };

    /**
     * Only onEnrollProgress records anything; the other task callbacks are left empty.
     */
    private final IrisProcessCallback task = new IrisProcessCallback() {
        @Override public void onAlgoExit() { }
        @Override public void onEnrollProgress(int state, int current, int total) {
            progress.add(state + " " + current);
        }
        @Override public void onEnrollComplete(int result, EnrFeatrueStruct first, EnrFeatrueStruct second, EnrFeatrueStruct third) { }
        @Override public void onIdentifyComplete(int result, int first, int second) { }
        @Override public void onEyeDetected(boolean detected, EyePosition left, EyePosition right, int distance) { }
        @Override public void onUIStatusUpdate(int status) { }
    };

    @After
    public void tearDown() {
        if (controller != null) {
            controller.release();
        }
        // Both are static, so without this reset a test that turns on raw USB or sets a device
        // type would carry it into the next test.
        Config.DEVICE_RAW_USBCAMERA = false;
        EnumDeviceType.setCurrentDevice(null);
    }

    /** An iris camera with one interface whose endpoint is bulk IN. */
    private static UsbDevice device(int vendorId, int productId) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "iris", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        // Address 0x81: bit 7 marks an IN endpoint and the low bits give endpoint 1; bulk transfer
        // with 512-byte packets.
        usbInterface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "iris", 0, 0);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "", "", "1.0",
                new UsbConfiguration[]{configuration}, "", false, false, false, false, true)
                .build(new IUsbSerialReader.Default());
    }

    private void broadcast(Intent intent, UsbDevice device) {
        app.sendBroadcast(intent.putExtra(UsbManager.EXTRA_DEVICE, device));
        // Idling the main looper runs the registered receivers now, so the broadcast's effects are
        // visible on the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UsbDevice attach(int vendorId, int productId, boolean permission) {
        UsbDevice device = device(vendorId, productId);
        // The permission flag decides whether the device can be opened on attach or has to wait
        // for a granted permission broadcast.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permission);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED), device);
        return device;
    }

    private static UVCCamera camera() {
        // Unwraps the camera that CameraManager holds as a UVCCamera, whose public fields show
        // what it was set to.
        return (UVCCamera) CameraManager.getInstance().getCamera().getCamera();
    }

    @Test
    public void uvc21BFramesReachTheAppAndTheTaskUntilDetached() throws Exception {
        controller = new IrisScanController(app, preview);
        // Ids 7119 and 11432 with permission: the camera connects on the attach broadcast and is
        // taken as the 21B.
        UsbDevice device = attach(7119, 11432, true);
        assertEquals(Arrays.asList("connected"), events);
        assertEquals(EnumDeviceType.USB_21B, EnumDeviceType.getCurrentDevice());

        controller.doEnrollTask(new EnrollParams(3, 0, 0), task);
        UVCCamera camera = camera();
        // Starting the enroll starts the preview at 1920x1080 and applies brightness, contrast,
        // hue, saturation, sharpness, gamma, white balance and gain in the order the expected
        // array lists them.
        assertTrue(camera.previewing);
        assertArrayEquals(new int[]{1920, 1080, 117, 50, 0, 1, 8, 150, 4000, 0},
                new int[]{camera.previewWidth, camera.previewHeight, camera.brightness, camera.contrast,
                        camera.hue, camera.saturation, camera.sharpness, camera.gamma, camera.whiteBalance, camera.gain});

        // two iris discs 88 px across, which puts the eyes about 55 cm away, the 21B's distance
        byte[] frame = Arrays.copyOf(EyeDetectionTest.frame(90, 540, 640, 88, 540, 1280, 88), 1920 * 1080);
        // copyOf sizes the generated frame to exactly 1920 * 1080 bytes, padding with zeros if it
        // is short; the camera is previewing, so the frame reaches the frame callback.
        camera.playFrame(frame);
        Object[] first = shown.remove();
        // The app sees the frame down-sampled by 4 each way: 1920 / 4 = 480 wide and 1080 / 4 =
        // 270 high.
        assertEquals("480x270", first[0]);
        byte[] image = (byte[]) first[1];
        // Row 135 is 540 / 4; columns 160 and 320 are the disc centres 640 / 4 and 1280 / 4 and
        // read 20, while pixel 0 and column 240 (960 / 4, between the eyes) read the background
        // 90.
        assertArrayEquals(new byte[]{90, 20, 20, 90}, new byte[]{image[0], image[135 * 480 + 160], image[135 * 480 + 320], image[135 * 480 + 240]});
        // await is given the check for progress "1 1" and an action that plays the frame again,
        // showing that the frames also reach the enroll task.
        EyeDetectionTest.await(() -> progress.contains("1 1"), () -> camera.playFrame(frame));

        shadowOf(usbManager).removeUsbDevice(device);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED), device);
        // Detach reports disconnect before dettach, and the device type falls back to DEFAULT.
        assertEquals(Arrays.asList("connected", "disconnected", "dettached"), events);
        assertEquals(EnumDeviceType.DEFAULT, EnumDeviceType.getCurrentDevice());

        // a camera with a smaller frame attached in its place: its frames reach the app whole
        attach(1449, 1409, true);
        // Ids 1449 and 1409 are taken as USB_OV580.
        assertEquals(EnumDeviceType.USB_OV580, EnumDeviceType.getCurrentDevice());
        assertTrue(CameraManager.getInstance().startPreview());
        // Drops frames queued earlier, so the next one taken comes from this camera.
        shown.clear();
        // 988 * 1200 bytes come out as 247x300, again a quarter each way, and the image holds
        // exactly 247 * 300 bytes.
        camera().playFrame(new byte[988 * 1200]);
        Object[] smaller = shown.remove();
        assertEquals("247x300", smaller[0]);
        assertEquals(247 * 300, ((byte[]) smaller[1]).length);
    }

    @Test
    public void uvcWithoutPermissionStaysDisconnectedUntilTheUserGrantsIt() {
        controller = new IrisScanController(app, preview);
        UsbDevice device = attach(7119, 11432, false);
        // Without permission the device is not opened, so startPreview fails and the listener has
        // only heard "disconnected".
        assertFalse(CameraManager.getInstance().startPreview());
        assertEquals(Arrays.asList("disconnected"), events);

        // the user's answer, as the system sends it to USBMonitor's PendingIntent
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        broadcast(new Intent("com.serenegiant.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true), device);
        // The granted answer connects the device, so "connected" follows and the preview can now
        // start.
        assertEquals(Arrays.asList("disconnected", "connected"), events);
        assertTrue(CameraManager.getInstance().startPreview());
    }

    @Test
    public void uvc100AConfiguresOnceAndDrivesLampsAndExposure() {
        controller = new IrisScanController(app, preview);
        // Ids 552 and 8213, with permission.
        attach(552, 8213, true);
        CameraManager cameraManager = CameraManager.getInstance();
        assertTrue(cameraManager.startPreview());
        UVCCamera camera = camera();
        // Starting the preview applies this camera's own settings, which differ from the 21B's.
        assertArrayEquals(new int[]{50, 55, 0, 0, 0, 75, 4600, 0},
                new int[]{camera.brightness, camera.contrast, camera.hue, camera.saturation,
                        camera.sharpness, camera.gamma, camera.whiteBalance, camera.gain});
        UvcCameraWrapper.addExposure();
        cameraManager.stopPreview();
        // Restarting the preview keeps the raised exposure of 350 instead of setting it afresh.
        assertTrue(cameraManager.startPreview());
        assertEquals(350, UvcCameraWrapper.getExposure());

        // Each add and reduce goes through to the camera's exposure, which reads 500 after five
        // steps up and 300 after five steps down.
        for (int i = 0; i < 5; i++) {
            UvcCameraWrapper.addExposure();
        }
        assertEquals(500, camera.exposure);
        for (int i = 0; i < 5; i++) {
            UvcCameraWrapper.reduceExposure();
        }
        assertEquals(300, camera.exposure);

        // Clearing drops lamp calls made while the preview started, so only the two close calls
        // are counted.
        camera.lamps.clear();
        cameraManager.closeFlashLED(CameraManager.FLASH_LED_GREEN);
        cameraManager.closeFlashLED(CameraManager.FLASH_LED_RED);
        // Six setLamp calls in order, read in pairs as lamp then state.
        assertEquals(Arrays.asList(6, 0, 2, 1, 2, 0, 6, 0, 1, 1, 1, 0), camera.lamps);
    }

    @Test
    public void rawUsbFramesReachTheAppDownSampled() throws Exception {
        // Set before the controller is built, as is the attached device with permission; building
        // the controller alone connects it, with no attach broadcast.
        Config.DEVICE_RAW_USBCAMERA = true;
        UsbDevice device = device(552, 8213);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        controller = new IrisScanController(app, preview);
        assertEquals(Arrays.asList("connected"), events);
        controller.doEnrollTask(new EnrollParams(3, 0, 0), task);
        assertTrue(controller.isActive());

        byte[] frame = new byte[1920 * 1080];
        Arrays.fill(frame, (byte) 90);
        // In raw mode the camera that CameraManager holds is the UsbDeviceConnection itself; bytes
        // written to its shadow are what the app reads as a frame.
        UsbDeviceConnection connection = (UsbDeviceConnection) CameraManager.getInstance().getCamera().getCamera();
        shadowOf(connection).writeIncomingData(frame);
        // Raw frames arrive from another thread, so the test waits up to five seconds for the
        // first.
        Object[] first = shown.poll(5, TimeUnit.SECONDS);
        assertNotNull(first);
        assertEquals("480x270", first[0]);
        byte[] expected = new byte[480 * 270];
        Arrays.fill(expected, (byte) 90);
        // A uniform frame of 90 down-sampled to 480x270 reads 90 in every pixel.
        assertArrayEquals(expected, (byte[]) first[1]);

        shadowOf(usbManager).removeUsbDevice(device);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED), device);
        // Detach reports the same events, in the same order, as for a UVC camera.
        assertEquals(Arrays.asList("connected", "disconnected", "dettached"), events);
        assertEquals(EnumDeviceType.DEFAULT, EnumDeviceType.getCurrentDevice());
    }
}
