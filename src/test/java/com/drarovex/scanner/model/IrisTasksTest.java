/*
 * Drives IrisScanController's enroll, identify and capture tasks under Robolectric by feeding
 * generated eye frames into the shadowed android.hardware.Camera preview callback, then checks the
 * results that the example Listener collects. Each test gets a fresh controller in setUp and
 * releases it in tearDown, and the seeded Random makes the frame noise repeat from run to run.
 * Frames go in either through IrisScanExample.play or straight through invokePreviewCallback with
 * eyeFrame. Besides task results, the tests check controller activity, preview and flash mode, the
 * task time limit and saved images.
 */
package com.drarovex.scanner.model;

import static com.drarovex.example.IrisScanExample.eyeFrame;
import static com.drarovex.example.IrisScanExample.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.Camera;
import android.os.Environment;

import com.drarovex.core.detect.DnSmpDetect;
import com.drarovex.example.IrisScanExample.Listener;
import com.drarovex.ia.AlgoTask;
import com.drarovex.irisalgo.util.FeatureList;
import com.drarovex.irisalgo.util.Preferences;
import com.drarovex.sc.dm.EnrollParams;
import com.drarovex.sc.dm.IdentifyParams;
import com.drarovex.scanner.dm.CaptureParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class IrisTasksTest {
    /**
     * Fixed seed 3, so every run draws the same noise for the generated frames.
     */
    private final Random noise = new Random(3);
    private Application app;
    private IrisScanController controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The preview callback ignores frames; these tests read results only from the Listener
        // each task reports to.
        controller = new IrisScanController(app, (image, width, height) -> { });
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so each controller is released before the next
        // test builds its own.
        controller.release();
    }

    private Camera camera() {
        // Unwraps the camera that CameraManager holds as an android.hardware.Camera, so
        // Robolectric's shadow can push preview frames into it and report whether it is
        // previewing.
        return (Camera) CameraManager.getInstance().getCamera().getCamera();
    }

    private Listener enroll(int person) throws InterruptedException {
        Listener listener = new Listener();
        // The 3 in EnrollParams matches the three templates per eye that the enroll test counts;
        // the listener's finished latch and the limit 200 go to play along with the person.
        controller.doEnrollTask(new EnrollParams(3, 0, 0), listener);
        play(person, noise, listener.finished, 200);
        return listener;
    }

    @Test
    public void enrollCompletesWithBothEyesTemplates() throws InterruptedException {
        Listener listener = enroll(0);

        // Result 0 marks success; eye 1 is the left eye's struct and eye 2 the right's, each
        // holding three templates.
        assertEquals(0, listener.result);
        assertEquals(1, listener.structs[0].eye);
        assertEquals(3, listener.structs[0].templates.size());
        assertEquals(2, listener.structs[1].eye);
        assertEquals(3, listener.structs[1].templates.size());
        // The controller goes inactive by itself once the enroll completes.
        assertFalse(controller.isActive());
    }

    @Test
    public void identifyMatchesTheEnrolledPersonAndNotAnother() throws InterruptedException {
        Listener enrolled = enroll(0);
        FeatureList left = new FeatureList();
        FeatureList right = new FeatureList();
        left.add(enrolled.structs[0]);
        right.add(enrolled.structs[1]);
        // The enrolled left and right structs become one-entry lists, so a match against them can
        // only report index 0 for each eye; the third argument is null.
        controller.setIrisData(left, right, null);

        Listener listener = new Listener();
        controller.doIdentifyTask(new IdentifyParams(3, 1, 0), listener);
        // Twenty frames of person 1 must leave the latch at 1: frames of another person do not
        // complete the task.
        play(1, noise, listener.finished, 20);
        assertEquals(1, listener.finished.getCount());

        // Frames of person 0 then complete it with a match at index 0 in both lists.
        play(0, noise, listener.finished, 200);
        assertEquals(0, listener.result);
        assertEquals(0, listener.indexes[0]);
        assertEquals(0, listener.indexes[1]);
    }

    @Test
    public void captureCompletesOnOneTemplatePerEye() throws InterruptedException {
        Listener listener = new Listener();
        // CaptureParams(1, 0, 0) completes with one template; only the first struct is filled and
        // the second stays null.
        controller.doCaptureTask(new CaptureParams(1, 0, 0), listener);
        play(0, noise, listener.finished, 200);

        assertEquals(0, listener.result);
        assertEquals(1, listener.structs[0].templates.size());
        assertNull(listener.structs[1]);
    }

    @Test
    public void enrollWhoseTemplatesDisagreeFails() throws InterruptedException {
        Listener listener = new Listener();
        controller.doEnrollTask(new EnrollParams(1, 0, 0), listener);
        // Each template switches person, so the templates disagree.
        for (int i = 0; i < 200 && listener.finished.getCount() > 0; i++) {
            // listener.progress % 2 switches the person between 0 and 1 as progress grows; the
            // loop stops after 200 frames or once finished drops to 0.
            Shadows.shadowOf(camera()).invokePreviewCallback(eyeFrame(listener.progress % 2, noise));
            // The 30 ms pause gives the task time to take up each frame and update progress before
            // the next one picks the person.
            Thread.sleep(30);
        }

        // Only the sign is checked: any negative result counts as the failure.
        assertTrue(listener.result < 0);
    }

    @Test
    public void secondTaskRequestWhileOneRunsOnlyStopsIt() {
        Listener listener = new Listener();
        controller.doEnrollTask(new EnrollParams(3, 0, 0), listener);
        assertTrue(controller.isActive());

        // A request while a task runs does not start a second task; it stops the running one, and
        // the preview with it.
        controller.doEnrollTask(new EnrollParams(3, 0, 0), listener);

        assertFalse(controller.isActive());
        assertFalse(Shadows.shadowOf(camera()).isPreviewing());
    }

    @Test
    public void reserveBitsKeepThePreviewOrTheFlash() {
        // Reserve value 1 keeps the preview running after stopAlgo, with the flash left off.
        controller.doEnrollTask(new EnrollParams(3, 0, 1), new Listener());
        controller.stopAlgo();
        assertTrue(Shadows.shadowOf(camera()).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());

        // Reserve value 2 instead: after updateReserveInfo(2) the preview is stopped but the flash
        // stays in torch mode.
        controller.doEnrollTask(new EnrollParams(3, 0, 2), new Listener());
        controller.updateReserveInfo(2);
        assertFalse(Shadows.shadowOf(camera()).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
    }

    @Test
    public void taskPastItsTimeLimitExits() throws InterruptedException {
        Listener listener = new Listener();
        controller.doEnrollTask(new EnrollParams(3, 0, 0), listener);
        // One frame is fed before startTime is moved back by TIME_LIMIT_MS plus a second, so the
        // frames that follow find the limit already passed.
        Shadows.shadowOf(camera()).invokePreviewCallback(eyeFrame(-1, noise));
        DnSmpDetect.getInstance().startTime -= AlgoTask.TIME_LIMIT_MS + 1000;
        play(-1, noise, listener.finished, 100);

        // The timed-out task ends through the exit report, and the controller goes inactive.
        assertTrue(listener.exited);
        assertFalse(controller.isActive());
    }

    @Test
    public void enrollSavesEveryTenthFrame() throws InterruptedException {
        // The register name picks the folder that saved frames go to, as the path below shows.
        Preferences.getInstance(app).setRegisterName("alice");
        controller.saveImage(true);
        controller.doEnrollTask(new EnrollParams(3, 0, 0), new Listener());
        File saved = new File(Environment.getExternalStorageDirectory(), "IK_FaceDemo/alice/mYuvData.bmp");

        // Frames 1 to 9 save nothing; the tenth frame writes mYuvData.bmp.
        for (int i = 1; i < 10; i++) {
            Shadows.shadowOf(camera()).invokePreviewCallback(eyeFrame(-1, noise));
        }
        assertFalse(saved.exists());
        Shadows.shadowOf(camera()).invokePreviewCallback(eyeFrame(-1, noise));
        assertTrue(saved.exists());
    }
}
