// Stand-in for the maker's native algorithm library (JNI), which cannot be had: Java code with
// the members this SDK calls.
package drarovex.algo.algorithm;

/**
 * Glasses-detection state kept across frames.
 */
public class GlassDetectionInfo {
    private static final GlassDetectionInfo instance = new GlassDetectionInfo();

    public int deviceType;
    public int historyLength;
    public int workMode;
    public int frames;
    public int lastDetectFlags;

    public static GlassDetectionInfo getInstance() {
        return instance;
    }
}
