/*
 * Tests CameraManager against the shadow camera that a fresh IrisScanController opens. It covers
 * exposure clamping, torch flash mode, calls made while the camera is closed, and the OP_R11
 * exposure value. openCamera must run before a test touches CameraManager. tearDown releases the
 * controller and clears the current device, so the next test starts from DEFAULT.
 */
package com.drarovex.scanner.model;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import com.drarovex.irisalgo.util.EnumDeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {
    private IrisScanController controller;

    @After
    public void tearDown() {
        controller.release();
        EnumDeviceType.setCurrentDevice(null);
    }

    private Camera openCamera() {
        controller = new IrisScanController(RuntimeEnvironment.getApplication(), (image, width, height) -> { });
        return (Camera) CameraManager.getInstance().getCamera().getCamera();
    }

    @Test
    public void brightnessIsClampedToTheCamerasExposureRange() {
        Camera camera = openCamera();
        Camera.Parameters params = camera.getParameters();
        // The range is set on the camera's parameters so that setCameraBrightness has limits to
        // clamp against.
        params.set("max-exposure-compensation", 12);
        params.set("min-exposure-compensation", -12);
        camera.setParameters(params);
        CameraManager manager = CameraManager.getInstance();

        manager.setCameraBrightness(20);
        // 20 clamps to the maximum of 12, -20 clamps to the minimum of -12, and 5 lies inside the
        // range and is kept.
        assertEquals(12, manager.getCameraBrightness());
        manager.setCameraBrightness(-20);
        assertEquals(-12, manager.getCameraBrightness());
        manager.setCameraBrightness(5);
        assertEquals(5, manager.getCameraBrightness());
    }

    @Test
    public void flashLedTurnsTheTorchOnAndOff() {
        Camera camera = openCamera();

        CameraManager.getInstance().openFlashLED(0);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        CameraManager.getInstance().closeFlashLED(0);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void vendorTorchAndExposureWaitForAnOpenCamera() {
        openCamera();
        CameraManager manager = CameraManager.getInstance();
        // The camera is closed before the vendor device is chosen, so both calls below run with no
        // camera.
        manager.closeCamera();
        EnumDeviceType.setCurrentDevice(EnumDeviceType.HCTX_LS_5512);

        // neither call has a camera to set, and neither throws
        manager.openFlashLED(0);
        manager.updateAEandGain(935, 25);
    }

    @Test
    public void opR11PacksAeAndGainIntoTheExposureCompensation() {
        // The device is chosen before the camera opens.
        EnumDeviceType.setCurrentDevice(EnumDeviceType.OP_R11);
        Camera camera = openCamera();

        CameraManager.getInstance().updateAEandGain(5, 2.5f);

        // This is the expected exposure compensation for AE 5 and gain 2.5 on this device.
        assertEquals(1305, camera.getParameters().getExposureCompensation());
    }
}
