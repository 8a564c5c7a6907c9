// Stand-in for the maker's native algorithm library (JNI), which cannot be had: Java code with
// the members this SDK calls.
package drarovex.algo.algorithm;

/**
 * Slots of EyeDetectionInfo.streamInf. The key points of each eye are IR_KD_POINTNUM long and
 * lie next to each other: left rows, left columns, right rows, right columns.
 */
public class IKConstant {
    public static final int IR_VIDEO_WROK_MODE = 0;
    public static final int IR_KD_POINTNUM = 6;
    public static final int IR_VIDEO_KP_L01R = 1;
    public static final int IR_VIDEO_KP_L01C = IR_VIDEO_KP_L01R + IR_KD_POINTNUM;
    public static final int IR_VIDEO_KP_R01R = IR_VIDEO_KP_L01C + IR_KD_POINTNUM;
    public static final int IR_VIDEO_KP_R01C = IR_VIDEO_KP_R01R + IR_KD_POINTNUM;
    public static final int IR_VIDEO_KP_KDLRD = IR_VIDEO_KP_R01C + IR_KD_POINTNUM;
    public static final int IR_VIDEO_KP_KDRRD = IR_VIDEO_KP_KDLRD + 1;
    public static final int IR_VIDEO_KP_LOPEN = IR_VIDEO_KP_KDRRD + 1;
    public static final int IR_VIDEO_KP_ROPEN = IR_VIDEO_KP_LOPEN + 1;
    public static final int IR_VIDEO_KP_BLINK = 32;
    public static final int IR_VIDEO_HIST_INFO_LEN = 50;
    public static final int IR_VIDEO_STREAM_INFO_LEN = 64;
}
