/*
 * Checks that an IrisScanController opens the built-in camera with id 1 for the DEFAULT device. It
 * also checks that restartCamera swaps in a new camera object that can preview, and that release
 * frees the camera so a later controller opens a fresh one. tearDown releases whichever controller
 * the test left in the field.
 */
package com.drarovex.scanner.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.Camera;

import com.drarovex.irisalgo.util.EnumDeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class IrisScanControllerTest {
    private IrisScanController controller;

    @After
    public void tearDown() {
        // The field stays null if no controller was constructed, and release is skipped in that
        // case.
        if (controller != null) {
            controller.release();
        }
    }

    @Test
    public void opensTheBuiltInCameraOfTheCurrentDevice() {
        Application app = RuntimeEnvironment.getApplication();
        controller = new IrisScanController(app, (image, width, height) -> { });
        // No USB device has been created, so DEFAULT is expected.
        assertEquals(EnumDeviceType.DEFAULT, EnumDeviceType.getCurrentDevice());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = (Camera) CameraManager.getInstance().getCamera().getCamera();
        // startPreview must report success and the shadow must agree that the camera is
        // previewing.
        assertTrue(CameraManager.getInstance().startPreview());
        assertTrue(Shadows.shadowOf(camera).isPreviewing());

        // a restart closes and reopens the camera; the next start previews on the new one
        controller.restartCamera();
        Camera reopened = (Camera) CameraManager.getInstance().getCamera().getCamera();
        assertNotSame(camera, reopened);
        assertTrue(CameraManager.getInstance().startPreview());
        assertTrue(Shadows.shadowOf(reopened).isPreviewing());
    }

    @Test
    public void releaseClosesTheBuiltInCameraSoANewControllerOpensItAgain() {
        Application app = RuntimeEnvironment.getApplication();
        controller = new IrisScanController(app, (image, width, height) -> { });
        Camera first = (Camera) CameraManager.getInstance().getCamera().getCamera();
        // The controller is released mid-test; tearDown later releases the second controller
        // instead.
        controller.release();
        assertTrue(Shadows.shadowOf(first).isReleased());

        controller = new IrisScanController(app, (image, width, height) -> { });
        Camera second = (Camera) CameraManager.getInstance().getCamera().getCamera();
        // The new controller gets a different, unreleased camera on the same id 1.
        assertNotSame(first, second);
        assertFalse(Shadows.shadowOf(second).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }
}
