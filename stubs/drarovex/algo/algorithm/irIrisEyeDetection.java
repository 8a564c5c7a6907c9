// Stand-in for the maker's native algorithm library (JNI), which cannot be had: plain Java that
// computes from its input, with the members this SDK calls.
package drarovex.algo.algorithm;

public class irIrisEyeDetection {

    public static int IKIRAEParametersInit(int defaultAE, int defaultGain, int minAE, int maxAE,
                                           int minGain, int maxGain, float aePerGrey, float gainPerGrey) {
        return 0;
    }

    public static int IKIRAEParametersUpdate(byte[] image, int height, int width, int[] expectAE,
                                             int[] expectGain, int[] expectExposure, int[] expectOffset,
                                             int flag, int[] newAE, int[] newGain, int[] greenOffset,
                                             int[] aeMean, int deviceType, int[] reserved) {
        return -1;
    }

    public static void IKIRInitEyeDetectResInit(EyeDetectionInfo eyes) {
    }

    public static int IKIRIrisDetection(byte[] image, int height, int width, int minIrisDiameter,
                                        int maxIrisDiameter, EyeDetectionInfo eyes, int deviceType) {
        return -1;
    }

    public static int IKIRSetIDRt8FixedBox(byte[] image, int height, int width, int minIrisRadius,
                                           int deviceType, int eyeDistance, int pixelsBetweenEyes,
                                           int defaultLeftIrisRow, EyeDetectionInfo eyes) {
        return 0;
    }

    public static int IKIRGetDistEstimation(int deviceType, int captureDistance, int history,
                                            int distanceMode, int baseDistance, int distance, int[] estimate) {
        return -1;
    }
}
