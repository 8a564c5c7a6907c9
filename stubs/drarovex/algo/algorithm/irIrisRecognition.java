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

    public static int IKIRYChannelToDnIm(byte[] src, int height, int width, byte[] dst, int dstHeight,
                                         int dstWidth, int ratio, int angle, int l2rFlag) {
        return 0;
    }

    public static int IKIRCropIRImFromYChannel(byte[] src, int height, int width,
                                               byte[] left, int leftNeeded, int leftRow, int leftCol,
                                               byte[] right, int rightNeeded, int rightRow, int rightCol,
                                               int cropHeight, int cropWidth, int angle, int l2rFlag) {
        return 0;
    }

    public static int IKIRYChannelROIToBitmap8888(byte[] src, int height, int width, int x, int y,
                                                  int cropWidth, int cropHeight, int[] bitmap,
                                                  int angle, int l2rFlag, int bitmapFlag) {
        return 0;
    }

    public static int IKIRGDresultInfoInit(GlassDetectionInfo glassInfo, int deviceType, int historyLength, int workMode) {
        return 0;
    }

    public static int IKIRGDresultInfoUpdate8ID(EyeDetectionInfo eyes, GlassDetectionInfo glassInfo) {
        return 0;
    }

    public static int IKIRRBinitRemoveBlinkInfo(JRemoveBlinkInfoArray info) {
        return 0;
    }

    public static int IKIRRBremoveBlinkImages(byte[] src, byte[] dst, int height, int width, JRemoveBlinkInfoArray info) {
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
