/*
 * Feeds synthetic frames through the Robolectric camera shadow into a running enrolment task, then
 * checks what comes back through the callback and the preview sink. setUp builds the controller
 * with a sink that records the preview size, starts enrolment, and then takes the opened camera;
 * tearDown releases the controller. One test checks eye positions, distance, one UI status per
 * frame and a 480 x 270 preview. The other checks that frames that are too dark or too bright
 * produce only status codes.
 */
package com.drarovex.scanner.model;

import static com.drarovex.ia.detect.EyeDetectionTest.await;
import static com.drarovex.ia.detect.EyeDetectionTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.drarovex.core.detect.DnSmpDetect;
import com.drarovex.irisalgo.util.EnrFeatrueStruct;
import com.drarovex.sc.dm.EnrollParams;
import com.drarovex.scanner.callback.IrisProcessCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CameraFrameDetectionTest {
    private IrisScanController controller;
    private Camera camera;
    /**
     * These lists are thread-safe because callbacks may append while the test thread reads.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private volatile EyePosition left, right;
    private volatile int distance;
    private int frames, previewWidth, previewHeight, previewBytes;

    private final IrisProcessCallback callback = new IrisProcessCallback() {
        public void onAlgoExit() {
        }

        public void onEnrollProgress(int state, int current, int total) {
            progress.add(current);
        }

        public void onEnrollComplete(int result, EnrFeatrueStruct first, EnrFeatrueStruct second, EnrFeatrueStruct third) {
        }

        public void onIdentifyComplete(int result, int first, int second) {
        }

        public void onEyeDetected(boolean detected, EyePosition leftEye, EyePosition rightEye, int distance) {
            CameraFrameDetectionTest.this.distance = distance;
            right = rightEye;
            // left is written last, and await polls it; once it is non-null, its volatile write
            // also makes distance and right visible.
            left = leftEye;
        }

        public void onUIStatusUpdate(int status) {
            statuses.add(status);
        }
    };

    @Before
    public void setUp() {
        controller = new IrisScanController(RuntimeEnvironment.getApplication(), (image, width, height) -> {
            previewBytes = image.length;
            previewWidth = width;
            previewHeight = height;
        });
        // An enrolment task is started so that the played frames go through detection and can
        // report progress.
        controller.doEnrollTask(new EnrollParams(3, 0, 0), callback);
        camera = (Camera) CameraManager.getInstance().getCamera().getCamera();
    }

    @After
    public void tearDown() {
        controller.release();
    }

    private void play(byte[] frame) {
        Shadows.shadowOf(camera).invokePreviewCallback(frame);
        // frames counts every frame played, so it can be compared with the number of status
        // updates.
        frames++;
    }

    @Test
    public void cameraFramesReachEyeDetection() throws Exception {
        // two discs 160 px across, 640 px apart and symmetric about the centre, so the mirror
        // keeps them in place
        byte[] frame = frame(128, 540, 640, 160, 540, 1280, 160);
        await(() -> left != null, () -> play(frame));
        assertTrue(left.isValid() && right.isValid());
        assertTrue(Math.abs(left.row - 540) <= 8 && Math.abs(left.col - 640) <= 8);
        assertTrue(Math.abs(right.row - 540) <= 8 && Math.abs(right.col - 1280) <= 8);
        DnSmpDetect detector = DnSmpDetect.getInstance();
        // The distance must lie between detector parameters 10 and 11.
        assertTrue(distance >= detector.getAlgoParam(10) && distance <= detector.getAlgoParam(11));
        // Exactly one UI status arrives per frame played.
        assertEquals(frames, statuses.size());
        assertEquals(480, previewWidth);
        assertEquals(270, previewHeight);
        // The preview is a quarter of 1920 x 1080 on each side, at one byte per pixel: 480 * 270 =
        // 129,600 bytes.
        assertEquals(480 * 270, previewBytes);
    }

    @Test
    public void tooDarkAndTooBrightFramesOnlyReportTheirStatus() throws Exception {
        byte[] black = frame(0);
        // An all-black luma plane is expected to produce status -1010, and an all-white one -1009.
        await(() -> statuses.contains(-1010), () -> play(black));
        byte[] white = frame(255);
        await(() -> statuses.contains(-1009), () -> play(white));
        // Neither kind of frame reported an eye or any enrolment progress.
        assertTrue(left == null && progress.isEmpty());
    }
}
