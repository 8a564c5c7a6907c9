// Stand-in for the maker's native algorithm library (JNI), which cannot be had: plain Java that
// computes from its input, with the members this SDK calls.
package drarovex.algo.algorithm;

import java.util.Arrays;

public class irIrisEyeDetection {
    /** Mean brightness below which a frame is too dark, and above which too bright. */
    private static final int DARK_MEAN = 40;
    private static final int BRIGHT_MEAN = 215;
    /** The grey that exposure control aims at, and how far off it may be before it acts. */
    private static final int MIDDLE_GREY = 128;
    private static final int GREY_TOLERANCE = 16;
    /** Capture distance in cm times iris diameter in down-sampled pixels: 30 cm at 40 px. */
    private static final int DISTANCE_BY_DIAMETER = 1200;

    private static int ae, gain, minAE, maxAE, minGain, maxGain;
    private static float aePerGrey, gainPerGrey;

    public static int IKIRAEParametersInit(int defaultAE, int defaultGain, int minAE, int maxAE,
                                           int minGain, int maxGain, float aePerGrey, float gainPerGrey) {
        irIrisEyeDetection.ae = defaultAE;
        irIrisEyeDetection.gain = defaultGain;
        irIrisEyeDetection.minAE = minAE;
        irIrisEyeDetection.maxAE = maxAE;
        irIrisEyeDetection.minGain = minGain;
        irIrisEyeDetection.maxGain = maxGain;
        irIrisEyeDetection.aePerGrey = aePerGrey;
        irIrisEyeDetection.gainPerGrey = gainPerGrey;
        return 0;
    }

    /**
     * Puts the frame's mean brightness in aeMean[0] and moves the exposure toward MIDDLE_GREY:
     * AE first, gain once AE is at a limit; the results go to newAE[0] and newGain[0]. Returns -1
     * when the device configured no AE range.
     */
    public static int IKIRAEParametersUpdate(byte[] image, int height, int width, int[] expectAE,
                                             int[] expectGain, int[] expectExposure, int[] expectOffset,
                                             int flag, int[] newAE, int[] newGain, int[] greenOffset,
                                             int[] aeMean, int deviceType, int[] reserved) {
        aeMean[0] = mean(image, height * width);
        if (maxAE <= 0) {
            return -1;
        }
        int offset = MIDDLE_GREY - aeMean[0];
        if (Math.abs(offset) > GREY_TOLERANCE) {
            int wantedAE = ae + Math.round(offset * aePerGrey);
            ae = Math.max(minAE, Math.min(maxAE, wantedAE));
            if (ae != wantedAE) {
                gain = Math.max(minGain, Math.min(maxGain, gain + Math.round(offset * gainPerGrey)));
            }
        }
        newAE[0] = ae;
        newGain[0] = gain;
        return 0;
    }

    public static void IKIRInitEyeDetectResInit(EyeDetectionInfo eyes) {
        eyes.lROIH = eyes.lROIW = eyes.lBgR = eyes.lBgC = eyes.lIrisRow = eyes.lIrisCol = eyes.lIrisRadius = 0;
        eyes.rROIH = eyes.rROIW = eyes.rBgR = eyes.rBgC = eyes.rIrisRow = eyes.rIrisCol = eyes.rIrisRadius = 0;
        eyes.lImFlag = -1;
        eyes.rImFlag = -1;
        eyes.captureDistance = -1;
        Arrays.fill(eyes.streamInf, 0);
    }

    /**
     * Finds the dark iris disc in each half of the down-sampled image: the left half gives the
     * left eye (lImFlag 1), the right half the right eye (rImFlag 2). A disc is the largest
     * connected patch darker than half its half's mean, round enough, and, when maxIrisDiameter
     * is above 0, minIrisDiameter..maxIrisDiameter across. Returns -1010 for a too dark frame,
     * -1009 for a too bright one, 0 when an eye was found and -1 when none.
     */
    public static int IKIRIrisDetection(byte[] image, int height, int width, int minIrisDiameter,
                                        int maxIrisDiameter, EyeDetectionInfo eyes, int deviceType) {
        int mean = mean(image, height * width);
        if (mean < DARK_MEAN) {
            return -1010;
        }
        if (mean > BRIGHT_MEAN) {
            return -1009;
        }
        int[] left = findDisc(image, height, width, 0, width / 2, minIrisDiameter, maxIrisDiameter);
        int[] right = findDisc(image, height, width, width / 2, width, minIrisDiameter, maxIrisDiameter);
        int diameters = 0;
        if (left != null) {
            eyes.lImFlag = 1;
            eyes.lIrisRow = left[0];
            eyes.lIrisCol = left[1];
            eyes.lIrisRadius = left[2];
            // the eye's box: three iris diameters wide and two high, centred on the iris
            eyes.lROIH = 4 * left[2];
            eyes.lROIW = 6 * left[2];
            eyes.lBgR = left[0] - eyes.lROIH / 2;
            eyes.lBgC = left[1] - eyes.lROIW / 2;
            diameters += 2 * left[2];
        }
        if (right != null) {
            eyes.rImFlag = 2;
            eyes.rIrisRow = right[0];
            eyes.rIrisCol = right[1];
            eyes.rIrisRadius = right[2];
            eyes.rROIH = 4 * right[2];
            eyes.rROIW = 6 * right[2];
            eyes.rBgR = right[0] - eyes.rROIH / 2;
            eyes.rBgC = right[1] - eyes.rROIW / 2;
            diameters += 2 * right[2];
        }
        if (diameters == 0) {
            return -1;
        }
        int found = (left != null ? 1 : 0) + (right != null ? 1 : 0);
        eyes.captureDistance = Math.round((float) DISTANCE_BY_DIAMETER * found / diameters);
        return 0;
    }

    /** Row, column and radius of the disc in columns fromCol..toCol - 1, or null. */
    private static int[] findDisc(byte[] image, int height, int width, int fromCol, int toCol,
                                  int minDiameter, int maxDiameter) {
        long sum = 0;
        for (int row = 0; row < height; row++) {
            for (int col = fromCol; col < toCol; col++) {
                sum += image[row * width + col] & 0xFF;
            }
        }
        int dark = (int) (sum / ((long) height * (toCol - fromCol))) / 2;
        boolean[] seen = new boolean[height * width];
        int[] stack = new int[height * width];
        int[] best = null;
        int bestArea = 0;
        for (int start = 0; start < height * width; start++) {
            if (seen[start] || start % width < fromCol || start % width >= toCol || (image[start] & 0xFF) >= dark) {
                continue;
            }
            // flood fill of the dark patch: its area, centroid and bounding box
            int area = 0, top = height, bottom = 0, first = width, last = 0, size = 0;
            long rows = 0, cols = 0;
            seen[start] = true;
            stack[size++] = start;
            while (size > 0) {
                int p = stack[--size];
                int row = p / width, col = p % width;
                area++;
                rows += row;
                cols += col;
                top = Math.min(top, row);
                bottom = Math.max(bottom, row);
                first = Math.min(first, col);
                last = Math.max(last, col);
                int[] next = {row > 0 ? p - width : -1, row < height - 1 ? p + width : -1,
                        col > fromCol ? p - 1 : -1, col < toCol - 1 ? p + 1 : -1};
                for (int n : next) {
                    if (n >= 0 && !seen[n] && (image[n] & 0xFF) < dark) {
                        seen[n] = true;
                        stack[size++] = n;
                    }
                }
            }
            if (area > bestArea) {
                bestArea = area;
                best = new int[]{(int) (rows / area), (int) (cols / area), bottom - top + 1, last - first + 1};
            }
        }
        if (best == null) {
            return null;
        }
        // a disc fills about pi / 4 of its bounding box, which is about square
        int box = best[2] * best[3];
        boolean round = bestArea * 100 >= box * 65 && bestArea * 100 <= box * 90
                && best[2] * 4 >= best[3] * 3 && best[3] * 4 >= best[2] * 3;
        int radius = (int) Math.round(Math.sqrt(bestArea / Math.PI));
        if (!round || maxDiameter > 0 && (2 * radius < minDiameter || 2 * radius > maxDiameter)) {
            return null;
        }
        return new int[]{best[0], best[1], radius};
    }

    /**
     * -8014 when neither eye was found, else 0.
     */
    public static int IKIRSetIDRt8FixedBox(byte[] image, int height, int width, int minIrisRadius,
                                           int deviceType, int eyeDistance, int pixelsBetweenEyes,
                                           int defaultLeftIrisRow, EyeDetectionInfo eyes) {
        return eyes.lImFlag == -1 && eyes.rImFlag == -1 ? -8014 : 0;
    }

    /**
     * Passes a non-negative capture distance through into estimate[0]; -1 for a negative one.
     */
    public static int IKIRGetDistEstimation(int deviceType, int captureDistance, int history,
                                            int distanceMode, int baseDistance, int distance, int[] estimate) {
        if (captureDistance < 0) {
            return -1;
        }
        estimate[0] = captureDistance;
        return 0;
    }

    /** Mean brightness of the first size pixels. */
    static int mean(byte[] image, int size) {
        long sum = 0;
        for (int i = 0; i < size; i++) {
            sum += image[i] & 0xFF;
        }
        return size == 0 ? 0 : (int) (sum / size);
    }
}
