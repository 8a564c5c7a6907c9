/*
 * Drives the scan controller end to end with synthetic camera frames pushed through the
 * Robolectric camera shadow. Each task gets its own Listener, and play watches that listener's
 * latch so that feeding stops as soon as a completion or exit callback arrives. Enrolment yields
 * two feature structs, which are loaded as the left and right data. Two identify tasks follow, one
 * against the enrolled texture and one against a different texture, and then a capture task runs.
 * Results are printed, not asserted.
 */
package com.drarovex.example;

import android.content.Context;
import android.hardware.Camera;

import com.drarovex.irisalgo.util.EnrFeatrueStruct;
import com.drarovex.irisalgo.util.FeatureList;
import com.drarovex.sc.dm.EnrollParams;
import com.drarovex.sc.dm.IdentifyParams;
import com.drarovex.scanner.callback.IrisCaptureCallback;
import com.drarovex.scanner.callback.IrisProcessCallback;
import com.drarovex.scanner.dm.CaptureParams;
import com.drarovex.scanner.model.CameraManager;
import com.drarovex.scanner.model.EyePosition;
import com.drarovex.scanner.model.IrisScanController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * The SDK as an app uses it, with made-up camera frames standing in for the camera:
 * enrol one person, identify them, fail to identify another, capture, release.
 * Run it with {@code mvn -B test -Dtest=IrisScanExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class IrisScanExample {
    public static final int WIDTH = 1920;
    public static final int HEIGHT = 1080;
    /**
     * Both iris centres sit on row 540, at columns 640 and 1280, so discs of radius 80 span rows
     * 460 to 620 and stay well inside the 1920 x 1080 frame.
     */
    public static final int EYE_ROW = 540;
    public static final int[] EYE_COLS = {640, 1280};
    public static final int IRIS_RADIUS = 80;
    /** Each person's iris texture: which of eight sectors are lighter. */
    private static final int[][] TEXTURES = {{0, 1, 0, 1, 0, 1, 0, 1}, {0, 0, 1, 1, 0, 0, 1, 1}};

    /**
     * A fixed seed makes every run draw the same noise and therefore the same frames.
     */
    private final Random noise = new Random(7);

    /**
     * A 1920x1080 NV21 frame of a grey face with two dark iris discs carrying the person's
     * texture; person -1 draws no eyes.
     */
    public static byte[] eyeFrame(int person, Random noise) {
        // NV21 holds a full-size luma plane plus a half-size interleaved chroma plane: 1920 * 1080
        // * 3 / 2 = 3,110,400 bytes.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // 128 is mid-grey in luma and neutral in chroma, and only luma pixels are redrawn below.
        Arrays.fill(frame, (byte) 128);
        // Person -1 iterates an empty array, so TEXTURES is never indexed with -1.
        for (int col0 : person < 0 ? new int[0] : EYE_COLS) {
            for (int dy = -IRIS_RADIUS; dy <= IRIS_RADIUS; dy++) {
                for (int dx = -IRIS_RADIUS; dx <= IRIS_RADIUS; dx++) {
                    if (dx * dx + dy * dy > IRIS_RADIUS * IRIS_RADIUS) {
                        continue;
                    }
                    // atan2 gives -pi..pi, and adding pi and scaling gives 0..8; % 8 folds the
                    // single value 8, at angle pi, back to 0. For example, dx 0 and dy 80 give
                    // pi/2 + pi = 1.5 pi, and 0.75 * 8 is sector 6.
                    int sector = (int) ((Math.atan2(dy, dx) + Math.PI) / (2 * Math.PI) * 8) % 8;
                    // Light sectors are 60 and dark ones 20 before noise of 0 to 4 is added, so
                    // successive frames differ slightly.
                    int value = TEXTURES[person][sector] == 1 ? 60 : 20;
                    frame[(EYE_ROW + dy) * WIDTH + col0 + dx] = (byte) (value + noise.nextInt(5));
                }
            }
        }
        return frame;
    }

    /** Plays the person's frames into the camera until the task has finished or frames run out. */
    public static void play(int person, Random noise, CountDownLatch finished, int frames) throws InterruptedException {
        // The cast to android.hardware.Camera is what lets Robolectric's shadow deliver frames to
        // the camera's registered preview callback.
        Camera camera = (Camera) CameraManager.getInstance().getCamera().getCamera();
        // The latch check stops feeding once the listener counts down; otherwise up to frames
        // frames are sent.
        for (int i = 0; i < frames && finished.getCount() > 0; i++) {
            Shadows.shadowOf(camera).invokePreviewCallback(eyeFrame(person, noise));
            // 30 ms between frames gives roughly 33 frames per second.
            Thread.sleep(30);
        }
    }

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        IrisScanController controller = new IrisScanController(context, (image, width, height) -> { });

        Listener enroll = new Listener();
        controller.doEnrollTask(new EnrollParams(3, 0, 0), enroll);
        play(0, noise, enroll.finished, 200);
        // result stays at its initial 1 if no completion callback arrived within the 200 frames.
        System.out.println("enroll result: " + enroll.result);

        FeatureList left = new FeatureList();
        FeatureList right = new FeatureList();
        // Only the first two enrolled structs are used, one per eye, each in its own single-entry
        // list.
        left.add(enroll.structs[0]);
        right.add(enroll.structs[1]);
        controller.setIrisData(left, right, null);

        Listener identify = new Listener();
        controller.doIdentifyTask(new IdentifyParams(3, 1, 0), identify);
        play(0, noise, identify.finished, 200);
        // The indexes keep their initial -2 when no identify completion has arrived.
        System.out.println("identify person 1: result " + identify.result + ", left index "
                + identify.indexes[0] + ", right index " + identify.indexes[1]);

        Listener stranger = new Listener();
        controller.doIdentifyTask(new IdentifyParams(3, 1, 0), stranger);
        // Person 1 has a different sector pattern, and only 30 frames are offered.
        play(1, noise, stranger.finished, 30);
        controller.stopAlgo();
        // An open latch means neither a completion nor an exit callback reached this listener
        // before this check.
        System.out.println("identify person 2: " + (stranger.finished.getCount() > 0 ? "nothing matched" : "matched"));

        Listener capture = new Listener();
        controller.doCaptureTask(new CaptureParams(3, 0, 0), capture);
        play(0, noise, capture.finished, 200);
        System.out.println("capture result: " + capture.result);

        controller.release();
    }

    /** What the app hears; finished counts down when the task ends. */
    public static class Listener implements IrisProcessCallback, IrisCaptureCallback {
        /**
         * The latch holds one count, so the first completion or exit opens it and later countDown
         * calls change nothing.
         */
        public final CountDownLatch finished = new CountDownLatch(1);
        /**
         * These fields are volatile because callbacks may write them from a thread other than the
         * test's; result starts at 1 until a completion overwrites it.
         */
        public volatile int result = 1;
        public volatile boolean exited;
        public volatile int progress;
        public final EnrFeatrueStruct[] structs = new EnrFeatrueStruct[2];
        /**
         * -2 marks an index that no identify completion has set.
         */
        public final int[] indexes = {-2, -2};

        @Override
        public void onAlgoExit() {
            exited = true;
            finished.countDown();
        }

        @Override
        public void onEnrollProgress(int state, int current, int total) {
            progress++;
            System.out.println("enroll progress: eye " + state + ", " + current + " of " + total);
        }

        @Override
        public void onCaptureProgress(int state, int current, int total) {
            progress++;
            System.out.println("capture progress: eye " + state + ", " + current + " of " + total);
        }

        @Override
        public void onEnrollComplete(int result, EnrFeatrueStruct first, EnrFeatrueStruct second, EnrFeatrueStruct third) {
            // An enrolment completion is recorded exactly as a capture completion.
            onCaptureComplete(result, first, second, third);
        }

        @Override
        public void onCaptureComplete(int result, EnrFeatrueStruct first, EnrFeatrueStruct second, EnrFeatrueStruct third) {
            // The third struct is dropped, since only two eyes are loaded later.
            structs[0] = first;
            structs[1] = second;
            this.result = result;
            finished.countDown();
        }

        @Override
        public void onIdentifyComplete(int result, int firstValue, int secondValue) {
            indexes[0] = firstValue;
            indexes[1] = secondValue;
            this.result = result;
            finished.countDown();
        }

        @Override
        public void onEyeDetected(boolean detected, EyePosition leftEye, EyePosition rightEye, int distance) {
        }

        @Override
        public void onUIStatusUpdate(int status) {
        }
    }
}
