// Stand-in for the maker's native algorithm library (JNI), which cannot be had: Java code with
// the members this SDK calls.
package drarovex.algo.algorithm;

/**
 * Quality of one eye's iris image; imType -1 when there is none.
 */
public class IrisImageInfo {
    public int imType = -1;
    public int percentVisible;
    public int[] irisInfoUnkonwn = new int[64];
}
