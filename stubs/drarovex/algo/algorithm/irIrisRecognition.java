// Stand-in for the maker's native algorithm library (JNI), which cannot be had: plain Java that
// computes from its input, with the members this SDK calls.
package drarovex.algo.algorithm;

public class irIrisRecognition {

    public static int IKIRInit(int deviceType, byte[] buffer) {
        return 0;
    }

    /** The USB_M21C chip check. The chip cannot be reached here, so it always refuses. */
    public static int IKIRChipEncrytInit() {
        return -1;
    }

    public static int IKIRChipEncryptUnInit() {
        return 0;
    }

    /**
     * Down-samples the Y plane by ratio (block means) into the top-left dstHeight x dstWidth of
     * the frame turned clockwise by angle and, for l2rFlag 1, mirrored left-right. Block (r, c)
     * covers full-resolution pixels r * ratio.. and c * ratio.. of that turned frame, the geometry
     * the crop calls use. Returns 0, or -1 for bad input.
     */
    public static int IKIRYChannelToDnIm(byte[] src, int height, int width, byte[] dst, int dstHeight,
                                         int dstWidth, int ratio, int angle, int l2rFlag) {
        if (!validFrame(src, height, width, angle) || ratio < 1 || dstHeight <= 0 || dstWidth <= 0
                || dst == null || dst.length < dstHeight * dstWidth) {
            return -1;
        }
        for (int row = 0; row < dstHeight; row++) {
            for (int col = 0; col < dstWidth; col++) {
                int sum = 0, count = 0;
                for (int i = 0; i < ratio; i++) {
                    for (int j = 0; j < ratio; j++) {
                        int index = sourceIndex(height, width, angle, l2rFlag, row * ratio + i, col * ratio + j);
                        if (index >= 0) {
                            sum += src[index] & 0xFF;
                            count++;
                        }
                    }
                }
                dst[row * dstWidth + col] = (byte) (count == 0 ? 0 : sum / count);
            }
        }
        return 0;
    }

    /**
     * Copies a cropHeight x cropWidth crop for each needed eye, its top-left at (row, col) of the
     * turned and mirrored full-resolution frame; pixels outside the frame are 0. Returns 0, or -1
     * for bad input.
     */
    public static int IKIRCropIRImFromYChannel(byte[] src, int height, int width,
                                               byte[] left, int leftNeeded, int leftRow, int leftCol,
                                               byte[] right, int rightNeeded, int rightRow, int rightCol,
                                               int cropHeight, int cropWidth, int angle, int l2rFlag) {
        if (!validFrame(src, height, width, angle)
                || leftNeeded == 1 && (left == null || left.length < cropHeight * cropWidth)
                || rightNeeded == 1 && (right == null || right.length < cropHeight * cropWidth)) {
            return -1;
        }
        for (int row = 0; row < cropHeight; row++) {
            for (int col = 0; col < cropWidth; col++) {
                if (leftNeeded == 1) {
                    left[row * cropWidth + col] = pixel(src, height, width, angle, l2rFlag, leftRow + row, leftCol + col);
                }
                if (rightNeeded == 1) {
                    right[row * cropWidth + col] = pixel(src, height, width, angle, l2rFlag, rightRow + row, rightCol + col);
                }
            }
        }
        return 0;
    }

    /**
     * Writes the crop at (y, x) of the turned and mirrored frame as opaque grey ARGB pixels.
     */
    public static int IKIRYChannelROIToBitmap8888(byte[] src, int height, int width, int x, int y,
                                                  int cropWidth, int cropHeight, int[] bitmap,
                                                  int angle, int l2rFlag, int bitmapFlag) {
        if (!validFrame(src, height, width, angle) || bitmap == null || bitmap.length < cropHeight * cropWidth) {
            return -1;
        }
        for (int row = 0; row < cropHeight; row++) {
            for (int col = 0; col < cropWidth; col++) {
                int grey = pixel(src, height, width, angle, l2rFlag, y + row, x + col) & 0xFF;
                bitmap[row * cropWidth + col] = 0xFF000000 | grey << 16 | grey << 8 | grey;
            }
        }
        return 0;
    }

    private static boolean validFrame(byte[] src, int height, int width, int angle) {
        return src != null && height > 0 && width > 0 && src.length >= height * width
                && (angle == 0 || angle == 90 || angle == 180 || angle == 270);
    }

    private static byte pixel(byte[] src, int height, int width, int angle, int l2rFlag, int row, int col) {
        int index = sourceIndex(height, width, angle, l2rFlag, row, col);
        return index < 0 ? 0 : src[index];
    }

    /**
     * Index in the height x width source of pixel (row, col) of the frame turned clockwise by
     * angle and then, for l2rFlag 1, mirrored left-right; -1 outside the frame.
     */
    private static int sourceIndex(int height, int width, int angle, int l2rFlag, int row, int col) {
        boolean turned = angle == 90 || angle == 270;
        int turnedHeight = turned ? width : height;
        int turnedWidth = turned ? height : width;
        if (row < 0 || col < 0 || row >= turnedHeight || col >= turnedWidth) {
            return -1;
        }
        if (l2rFlag == 1) {
            col = turnedWidth - 1 - col;
        }
        switch (angle) {
            case 90:
                return (height - 1 - col) * width + row;
            case 180:
                return (height - 1 - row) * width + width - 1 - col;
            case 270:
                return col * width + width - 1 - row;
            default:
                return row * width + col;
        }
    }

    public static int IKIRGDresultInfoInit(GlassDetectionInfo glassInfo, int deviceType, int historyLength, int workMode) {
        glassInfo.deviceType = deviceType;
        glassInfo.historyLength = historyLength;
        glassInfo.workMode = workMode;
        glassInfo.frames = 0;
        glassInfo.lastDetectFlags = 0;
        return 0;
    }

    /** Counts the frame and records which eyes it found: bit 1 the left, bit 2 the right. */
    public static int IKIRGDresultInfoUpdate8ID(EyeDetectionInfo eyes, GlassDetectionInfo glassInfo) {
        glassInfo.frames++;
        glassInfo.lastDetectFlags = (eyes.lImFlag != -1 ? 1 : 0) | (eyes.rImFlag != -1 ? 2 : 0);
        return 0;
    }

    /** A kept frame may differ from the last kept one by at most this much mean brightness. */
    private static final int BLINK_MEAN_JUMP = 30;

    public static int IKIRRBinitRemoveBlinkInfo(JRemoveBlinkInfoArray info) {
        info.previewFlag = 0;
        info.lastMean = -1;
        return 0;
    }

    /**
     * Keeps the frame (copies it to dst, previewFlag 1) unless its mean brightness jumps by more
     * than BLINK_MEAN_JUMP from the last kept frame, as a closing eyelid does (previewFlag 0).
     */
    public static int IKIRRBremoveBlinkImages(byte[] src, byte[] dst, int height, int width, JRemoveBlinkInfoArray info) {
        int mean = irIrisEyeDetection.mean(src, height * width);
        if (info.lastMean >= 0 && Math.abs(mean - info.lastMean) > BLINK_MEAN_JUMP) {
            info.previewFlag = 0;
            return 0;
        }
        System.arraycopy(src, 0, dst, 0, height * width);
        info.lastMean = mean;
        info.previewFlag = 1;
        return 0;
    }

    public static final int TEMPLATE_RINGS = 8;
    public static final int TEMPLATE_ANGLES = 32;
    public static final int TEMPLATE_BYTES = TEMPLATE_RINGS * TEMPLATE_ANGLES / 8;
    /** Share of differing bits below which two templates are of the same eye. */
    public static final float MATCH_THRESHOLD = 0.32f;

    /**
     * Codes the iris disc around the centre of an eye crop: each bit says whether a sample on one
     * of TEMPLATE_RINGS rings, at one of TEMPLATE_ANGLES angles, is brighter than its ring's mean.
     * Returns the template, or null when the radius does not fit in the crop.
     */
    public static byte[] IKIRGetIrisTemplate(byte[] crop, int cropHeight, int cropWidth, int irisRadius) {
        int centerRow = cropHeight / 2;
        int centerCol = cropWidth / 2;
        if (crop == null || irisRadius <= 0 || irisRadius >= Math.min(centerRow, centerCol)) {
            return null;
        }
        byte[] template = new byte[TEMPLATE_BYTES];
        int[] samples = new int[TEMPLATE_ANGLES];
        for (int ring = 0; ring < TEMPLATE_RINGS; ring++) {
            float radius = irisRadius * (0.25f + 0.65f * ring / (TEMPLATE_RINGS - 1));
            int sum = 0;
            for (int a = 0; a < TEMPLATE_ANGLES; a++) {
                double angle = 2 * Math.PI * a / TEMPLATE_ANGLES;
                int row = centerRow + (int) Math.round(radius * Math.sin(angle));
                int col = centerCol + (int) Math.round(radius * Math.cos(angle));
                samples[a] = crop[row * cropWidth + col] & 0xFF;
                sum += samples[a];
            }
            for (int a = 0; a < TEMPLATE_ANGLES; a++) {
                if (samples[a] * TEMPLATE_ANGLES > sum) {
                    int bit = ring * TEMPLATE_ANGLES + a;
                    template[bit >> 3] |= (byte) (1 << (bit & 7));
                }
            }
        }
        return template;
    }

    /**
     * Returns 0 when the two templates differ in fewer than MATCH_THRESHOLD of their bits, else 1.
     */
    public static int IKIRMatchIrisTemplate(byte[] first, byte[] second) {
        int differing = 0;
        for (int i = 0; i < TEMPLATE_BYTES; i++) {
            differing += Integer.bitCount((first[i] ^ second[i]) & 0xFF);
        }
        return differing < MATCH_THRESHOLD * TEMPLATE_BYTES * 8 ? 0 : 1;
    }
}
