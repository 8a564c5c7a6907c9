// Stand-in for the maker's native algorithm library (JNI), which cannot be had: Java code with
// the members this SDK calls.
package drarovex.algo.algorithm;

/**
 * One frame's eye detection: per eye the flag (1 left, 2 right, -1 absent), the iris row,
 * column and radius, the eye's box, and the capture distance in cm.
 */
public class EyeDetectionInfo {
    public int lROIH, lROIW, lBgR, lBgC, lImFlag = -1, lIrisRow, lIrisCol, lIrisRadius;
    public int rROIH, rROIW, rBgR, rBgC, rImFlag = -1, rIrisRow, rIrisCol, rIrisRadius;
    public int captureDistance = -1;
    public int[] streamInf = new int[IKConstant.IR_VIDEO_STREAM_INFO_LEN];
}
