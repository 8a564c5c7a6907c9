// Stand-in for the maker's native algorithm library (JNI), which cannot be had: Java code with
// the members this SDK calls.
package drarovex.algo.algorithm;

/**
 * State of the blink filter: previewFlag is 1 when the last frame was kept.
 */
public class JRemoveBlinkInfoArray {
    private static final JRemoveBlinkInfoArray instance = new JRemoveBlinkInfoArray();

    public int previewFlag;
    public int lastMean = -1;

    public static JRemoveBlinkInfoArray getInstance() {
        return instance;
    }
}
