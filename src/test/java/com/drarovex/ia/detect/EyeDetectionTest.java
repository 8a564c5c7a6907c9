/*
 * Tests eye detection at two levels: directly through DnSmpDetect.detectEye, and through
 * DetectThread, with RecordingTask capturing the per-eye crops and iris radius that detection
 * hands to a task. frame builds synthetic NV21 input with dark discs, assertCentredDisc checks
 * that a 640 x 480 crop is centred on one, and await polls with a step until a condition holds.
 * The threaded test has to repeat setData because the thread processes frames in the background.
 * It ends by showing that a null task clears the thread's published results.
 */
package com.drarovex.ia.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarovex.core.detect.DnSmpDetect;
import com.drarovex.ia.AlgoListeners;
import com.drarovex.ia.AlgoTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import drarovex.algo.algorithm.EyeDetectionInfo;

@RunWith(RobolectricTestRunner.class)
public class EyeDetectionTest {
    public static final int H = 1080, W = 1920;
    private DnSmpDetect detector;

    /** An NV21 frame of the given grey with dark discs, each given as row, column, diameter. */
    public static byte[] frame(int grey, int... discs) {
        byte[] frame = new byte[H * W * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // Only the 1920 x 1080 luma plane gets the background grey; chroma stays neutral at 128.
        Arrays.fill(frame, 0, H * W, (byte) grey);
        for (int d = 0; d < discs.length; d += 3) {
            // The diameter is halved with integer division, so 160 gives r 80 and 60 gives r 30.
            int r = discs[d + 2] / 2;
            for (int y = -r; y <= r; y++) {
                for (int x = -r; x <= r; x++) {
                    // Discs must lie fully inside the frame: a column past the edge lands in the
                    // next row, and a row past the bottom reaches the chroma bytes or the end of
                    // the array.
                    if (x * x + y * y <= r * r) {
                        frame[(discs[d] + y) * W + discs[d + 1] + x] = 20;
                    }
                }
            }
        }
        return frame;
    }

    public static void await(BooleanSupplier done, Runnable step) throws InterruptedException {
        // Polls for at most 20 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // step runs before every sleep, for example to feed one more frame, so that the
            // background worker has input.
            step.run();
            Thread.sleep(20);
        }
    }

    /** Dark at distance r - 8 from the crop's centre along both axes, grey at r + 8. */
    private static void assertCentredDisc(byte[] crop, int r) {
        for (int s : new int[]{-1, 1}) {
            // The crop centre is (240, 320) in a 640-wide crop. For r 80, pixels 72 away must be
            // dark (20) and pixels 88 away must be background (128), both vertically and
            // horizontally.
            assertTrue(crop[(240 + s * (r - 8)) * 640 + 320] == 20 && crop[240 * 640 + 320 + s * (r - 8)] == 20);
            assertTrue(crop[(240 + s * (r + 8)) * 640 + 320] == (byte) 128 && crop[240 * 640 + 320 + s * (r + 8)] == (byte) 128);
        }
    }

    static class RecordingTask extends AlgoTask {
        /**
         * These fields are volatile because processImage may run on the detect thread while the
         * test thread polls them.
         */
        volatile byte[] left, right;
        volatile int radius;

        RecordingTask() {
            begin(3, 0);
        }

        @Override
        public void processImage(byte[] image, int frameNum, int height, int width, int leftRow,
                                 int leftCol, int rightRow, int rightCol, byte[] left, byte[] right,
                                 int irisRadius, EyeDetectionInfo eyes) {
            // right and radius are written before left; because left is volatile and the test
            // waits on it, seeing left also makes the other two visible. The crops are copied so
            // that the test keeps this call's bytes whatever happens to the passed arrays
            // afterwards.
            this.right = right == null ? null : right.clone();
            this.radius = irisRadius;
            this.left = left == null ? null : left.clone();
        }

        @Override
        protected void onTemplates(byte[] left, byte[] right) {
        }

        @Override
        protected AlgoListeners.OnExitListener exitListener() {
            return null;
        }
    }

    @Before
    public void setUp() {
        detector = DnSmpDetect.getInstance(RuntimeEnvironment.getApplication());
        // Each test starts from the same value of parameter 2.
        detector.setAlgoParam(2, 0);
    }

    @Test
    public void detectThreadHandsEachEyeCropCentredOnItsIrisToTheTask() throws Exception {
        RecordingTask task = new RecordingTask();
        DetectThread thread = new DetectThread();
        thread.start();
        byte[] frame = frame(128, 540, 640, 160, 540, 1280, 160);
        // setData is repeated until processImage has recorded a left crop for one of the frames.
        await(() -> task.left != null, () -> thread.setData(frame, H, W, 0, false, 0, 1, 0, 1, task, detector));
        assertCentredDisc(task.left, 80);
        assertCentredDisc(task.right, 80);
        // The reported radius may differ from the drawn 80 by up to 4 pixels.
        assertTrue(Math.abs(task.radius - 80) <= 4);
        // eyeInfo is awaited separately, since its publication is checked independently of the
        // task callback.
        await(() -> thread.eyeInfo != null, () -> thread.setData(frame, H, W, 0, false, 0, 1, 0, 1, task, detector));
        // without a task the published results are cleared
        await(() -> thread.eyeInfo == null && thread.leftEye == null, () -> thread.setData(frame, H, W, 0, false, 0, 1, 0, 1, null, detector));
        thread.quit();
    }

    @Test
    public void turnedAndMirroredFrameGivesTheOneDiscWhereTheCropFindsIt() {
        RecordingTask task = new RecordingTask();
        // Rotation 270 turns the frame by 90 degrees; with the device's mirror, source pixel
        // (row, col) lands at (col, row), in the left half of the 1080-wide turned frame.
        EyeDetectionInfo eyes = detector.detectEye(frame(128, 300, 500, 160), H, W, 270, false, 0, 1, 0, 1, task);
        // Flag 1 on the left and -1 on the right mean only one eye is reported, on the left.
        assertEquals(1, eyes.lImFlag);
        assertEquals(-1, eyes.rImFlag);
        // The reported centre is in turned coordinates: source (300, 500) comes back as about
        // (500, 300).
        assertTrue(Math.abs(eyes.lIrisRow - 500) <= 4 && Math.abs(eyes.lIrisCol - 300) <= 4);
        assertCentredDisc(task.left, 80);
        assertNull(task.right);
    }

    @Test
    public void irisDiameterOutsideTheDeviceRangeIsNoEye() {
        RecordingTask task = new RecordingTask();
        // 22..70 down-sampled pixels across: 320 is too large, 60 too small; the mirror swaps sides
        EyeDetectionInfo eyes = detector.detectEye(frame(128, 540, 640, 320, 540, 1280, 160), H, W, 0, false, 0, 1, 0, 1, task);
        // The 320 disc at column 640 is rejected, and the 160 disc at column 1280 comes back as
        // the left eye.
        assertEquals(1, eyes.lImFlag);
        assertEquals(-1, eyes.rImFlag);
        eyes = detector.detectEye(frame(128, 540, 640, 160, 540, 1280, 60), H, W, 0, false, 0, 1, 0, 1, task);
        // This time the 60 disc at column 1280 is rejected, and the 160 disc at column 640 is
        // reported on the right with flag 2.
        assertEquals(-1, eyes.lImFlag);
        assertEquals(2, eyes.rImFlag);
        assertNotNull(task.right);
    }
}
