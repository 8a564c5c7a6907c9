/*
 * Takes camera Y-channel frames, shrinks each one by downRatio into a region of interest, and runs
 * eye and iris detection on it. It also updates camera exposure and gain, sets per-frame status
 * bits, and passes 640x480 eye crops to a ProcessCallback. A single instance, created by
 * getInstance(Context), holds the parameters set through setAlgoParam. It shares the VisualStatus,
 * IKALGImageInfo, EnrollIdentifyInfo and IKEnrIdenStatus singletons with other code. detectEye is
 * the per-frame entry point: it picks a slot in the 10-frame eyeStatus ring, calls detectIris,
 * filters the result and then calls cropAndProcess. The IKALG_Update* methods OR further bits into
 * the same slot, and IKALG_UpdateUIStatus8VI and IUSS8VI reduce those bits to user-facing codes.
 */
package com.drarovex.core.detect;

import android.content.Context;
import android.util.Log;

import com.drarovex.ia.ProcessCallback;
import com.drarovex.ia.device.DeviceInit;
import com.drarovex.ia.state.EnrollIdentifyInfo;
import com.drarovex.ia.state.VisualStatus;
import com.drarovex.irisalgo.bean.IKALGImageInfo;
import com.drarovex.irisalgo.bean.IKEnrIdenStatus;
import com.drarovex.irisalgo.util.Config;
import com.drarovex.irisalgo.util.EnumDeviceType;
import com.drarovex.scanner.model.CameraManager;

import drarovex.algo.algorithm.EyeDetectionInfo;
import drarovex.algo.algorithm.GlassDetectionInfo;
import drarovex.algo.algorithm.IKConstant;
import drarovex.algo.algorithm.IrisImageInfo;
import drarovex.algo.algorithm.irIrisEyeDetection;
import drarovex.algo.algorithm.irIrisRecognition;

/**
 * 降采样检测，并且会过滤部分光照明暗不符合要求的帧。
 */
public class DnSmpDetect {
    /**
     * Current device profile. It supplies the exposure and gain tables, the default eye positions,
     * l2rFlag and the brightness limits, and setIrisParams fetches it again.
     */
    private EnumDeviceType device;

    public long startTime = 0L;
    public long endTime = 0L;
    /**
     * Shrink factor for frame dimensions. scaleEyeInfo multiplies detected coordinates by it to
     * return them to full-frame scale. No shown code changes it from 4.
     */
    private int downRatio = 4;

    /**
     * Exposure and gain last pushed to the camera, already divided by the device divisors. The
     * next frame's values are compared against these.
     */
    public int lastAE;
    public float lastGain;

    /**
     * Down-sampled ROI buffer, reused across frames and reallocated only when dnImageH * dnImageW
     * changes.
     */
    private byte[] dnImage = null;
    private int dnImageH = 0, dnImageW = 0, dnImageSize = 0;
    private int imageHeight, imageWidth;
    /**
     * Eye positions of the last processed frame, recorded before scaleEyeInfo runs, so they are in
     * down-sampled ROI coordinates. cropAndProcess hands them to the callback.
     */
    private int lastLeftRow = 0, lastLeftCol = 0, lastRightRow = 0, lastRightCol = 0;
    /**
     * frameCount rises on every detectEye call and is passed to the callback. noDetectCount counts
     * consecutive misses for the default-eye fallback.
     */
    private int sampleCount = 0, frameCount = 0, noDetectCount = 0;

    /**
     * Once set, frames that keep failing reuse the default eye positions until a frame takes the
     * reset branch.
     */
    private boolean useDefaultEyes = false;
    /**
     * The value 67 is treated specially: getAlgoParam re-reads the device while it holds 67, and
     * cropAndProcess trims 272-pixel dimensions only for 67.
     */
    public int deviceTypeCode = 67;

    /**
     * Each of these modes stays -1 until setAlgoParam assigns it. With workMode -1 no eye crop is
     * ever marked as needed.
     */
    public int workMode = -1;
    public int distMode = -1;
    public int iris2faceMode = -1;
    /**
     * Iris radius range passed to the detector. It is loaded by setIrisParams or overridden by
     * parameter types 6 and 7.
     */
    private int minIdIrisRd, maxIdIrisRd;
    public int minSelfPosDist, maxSelfPosDist, minPossibleIrisDist, maxPossibleIrisDist, minIrisDist, maxIrisDist, suitablePosDist;
    private int distEstimate;
    /**
     * Inclusive average-AE limits used by isNormalBrightness. setIrisParams replaces them with
     * device values.
     */
    private int minBrightness = 0;
    private int maxBrightness = 1500;
    /**
     * Detection result reused every frame. detectEye returns this object after scaleEyeInfo has
     * converted it to full-frame coordinates.
     */
    public EyeDetectionInfo dr;
    /**
     * Left and right crop buffers of 640*480 bytes, reused for every frame. The callback receives
     * these same arrays, so the next cropped frame overwrites them.
     */
    private byte[] leftCropImage = new byte[640 * 480];
    private byte[] rightCropImage = new byte[640 * 480];
    private IKALGImageInfo imageInfo;
    private GlassDetectionInfo glassInfo;
    /**
     * imageIndex starts at 1, so the first frame uses ring slot 0. minsc is reported as at least 1
     * by getAlgoParam.
     */
    private int imageIndex, minsc;
    public int blinkThreshold = 0;
    public int irisMode = 3;
    /**
     * iFD..aFD is the accepted distance window when distMode is 0.
     */
    public int iFD = 0, aFD = 0, rpF, rPIT;
    private VisualStatus visStatus;
    private EnrollIdentifyInfo enrIdenInfo;
    private IKEnrIdenStatus enrIdenStatus;
    private static DnSmpDetect instance;
    /**
     * Used only in workMode 0 to decide whether the left or right eye is cropped and whether a
     * lone eye is moved into that side.
     */
    public int leftNeeded = 1;
    public int rightNeeded = 1;
    public int faceNeeded = 1;

    /**
     * Static chip-verification flags, shared across the process. Verification runs once until
     * resetDevVerify clears them.
     */
    private static boolean devVerifyStarted;
    private static boolean devVerified;

    /**
     * Device exposure and gain tables. IKIRAEParametersUpdate receives them, and element 0 is read
     * back as the new setting.
     */
    private int[] newAE;
    private int[] newGain;


    /**
     * Starts lastAE and lastGain at the device's configured defaults divided by their divisors.
     * setIrisParams is not called here, so the distance limits stay 20..50 (suitable 30) and
     * brightness stays 0..1500 until a work or distance mode is set. irisMode ends as -1, not 3.
     */
    private DnSmpDetect(Context context) {
        context.getApplicationContext();
        DeviceInit.getInstance();
        device = EnumDeviceType.getCurrentDevice();
        newAE = device.deviceParam.newAE;
        newGain = device.deviceParam.newGain;
        lastAE = device.deviceParam.configDefaultAE / device.deviceParam.divisorAE;
        lastGain = device.deviceParam.configDefaultGain / device.deviceParam.divisorGain;
        deviceTypeCode = device.getDeviceType();

        dr = new EyeDetectionInfo();
        imageInfo = IKALGImageInfo.getInstance();
        visStatus = VisualStatus.getInstance();
        glassInfo = GlassDetectionInfo.getInstance();
        imageIndex = 1;
        blinkThreshold = 0;
        minsc = 1;

        workMode = -1;
        irisMode = -1;
        distMode = -1;
        minIdIrisRd = 0;
        maxIdIrisRd = 0;
        minSelfPosDist = 20;
        maxSelfPosDist = 50;
        suitablePosDist = 30;

        iFD = 30;
        aFD = 50;
        rpF = 0;
        rPIT = -1;

        initEnrIdenInfo();
        resetImageInfo(imageInfo);
    }

    /**
     * Throws RuntimeException until getInstance(Context) has created the instance. Both accessors
     * are synchronized on the class.
     */
    public static synchronized DnSmpDetect getInstance() {
        if (instance == null) {
            throw new RuntimeException("DnSmpDetect getInstance(Context context) must be called first");
        }
        return instance;
    }

    /**
     * Clears the enroll/identify counters and the shared image info but keeps every parameter from
     * setAlgoParam.
     */
    public void reset() {
        initEnrIdenInfo();
        resetImageInfo(imageInfo);
    }

    /**
     * Makes the next cropped frame on a USB_M21C device run chip verification again.
     */
    public void resetDevVerify() {
        devVerifyStarted = false;
        devVerified = false;
    }

    /**
     * Creates the instance lazily. The Context is used only on the first call; later calls return
     * the existing object whatever context they pass.
     */
    public static synchronized DnSmpDetect getInstance(Context context) {
        if (instance == null) {
            instance = new DnSmpDetect(context);
        }
        return instance;
    }

    /**
     * Writes initial values into the shared EnrollIdentifyInfo: -1 for states and mode, 0 for
     * enroll counts. Other code reading that singleton sees the reset at once.
     */
    private void initEnrIdenInfo() {
        enrIdenInfo = EnrollIdentifyInfo.getInstance();
        enrIdenInfo.se = -1;
        enrIdenInfo.sf = -1;
        enrIdenInfo.leftEnrollNum = 0;
        enrIdenInfo.rightEnrollNum = 0;
        enrIdenInfo.faceEnrollNum = 0;
        enrIdenInfo.irisTaskState = -1;
        enrIdenInfo.faceTaskState = -1;
        enrIdenInfo.workMode = -1;
        enrIdenStatus = IKEnrIdenStatus.getInstance();
    }

    /**
     * Loads the IrisParam table for the given mode pair and overwrites any manual overrides of the
     * radius and distance limits, as well as the brightness limits and deviceTypeCode.
     */
    private void setIrisParams(int aWorkMode, int aDistMode) {
        device = EnumDeviceType.getCurrentDevice();
        deviceTypeCode = device.getDeviceType();
        workMode = aWorkMode;
        distMode = aDistMode;
        EnumDeviceType.IrisParam irisParam = device.setIrisParam(aWorkMode, aDistMode);
        minIdIrisRd = irisParam.minIrisD4ID;
        maxIdIrisRd = irisParam.maxIrisD4ID;
        minSelfPosDist = irisParam.minSelfPosDist;
        maxSelfPosDist = irisParam.maxSelfPosDist;
        minPossibleIrisDist = irisParam.minPossibleIrisDist;
        maxPossibleIrisDist = irisParam.maxPossibleIrisDist;
        minIrisDist = irisParam.minIrisDist;
        maxIrisDist = irisParam.maxIrisDist;
        suitablePosDist = irisParam.suitablePosDist;
        minBrightness = device.getMinBrightness();
        maxBrightness = device.getMaxBrightness();
    }

    /**
     * Sets one parameter by type code 1..15. It returns 0, or -2174 for an unknown type, a value
     * outside -1..1 for types 2 and 4, or types 2 and 4 while identification is running. Every call
     * but that last rejection first resets the enroll/identify state and the shared image info.
     */
    public int setAlgoParam(int iParmType, int iParmValue) {
        // work mode and distance mode cannot change while identification is running
        if (iParmType == 2 || iParmType == 4) {
            if ((1 == enrIdenInfo.irisTaskState) || (1 == enrIdenInfo.faceTaskState)) {
                return -2174;
            }
        }

        // initialize identification state
        initEnrIdenInfo();
        resetImageInfo(imageInfo);

        if (iParmType == 1) {
            deviceTypeCode = iParmValue;

        } else if (iParmType == 2) {
            switch (iParmValue) {
                case -1:
                case 0:
                case 1:
                    workMode = iParmValue;
                    // setIrisParams reloads minSelfPosDist, maxSelfPosDist, minIrisDist,
                    // maxIrisDist, minIdIrisRd and maxIdIrisRd, and re-reads deviceTypeCode from
                    // the device. Overrides for types 1 and 6-11 must therefore be set after types
                    // 2 and 4. The current distMode is kept.
                    setIrisParams(workMode, distMode);
                    // Only a work-mode change reinitializes the glass-detection result for the new
                    // mode. A distance-mode change does not.
                    irIrisRecognition.IKIRGDresultInfoInit(glassInfo, deviceTypeCode, 5, workMode);
                    break;
                default:
                    return -2174;
            }

        } else if (iParmType == 3) {
            irisMode = iParmValue;

        } else if (iParmType == 4) {
            switch (iParmValue) {
                case -1:
                case 0:
                case 1:
                    distMode = iParmValue;
                    // Reloads the limits with the new distance mode while keeping the current
                    // workMode.
                    setIrisParams(workMode, distMode);
                    break;
                default:
                    return -2174;
            }

        } else if (iParmType == 5) {
            iris2faceMode = iParmValue;

        } else if (iParmType == 6) {
            minIdIrisRd = iParmValue;

        } else if (iParmType == 7) {
            maxIdIrisRd = iParmValue;

        } else if (iParmType == 8) {
            minSelfPosDist = iParmValue;

        } else if (iParmType == 9) {
            maxSelfPosDist = iParmValue;

        } else if (iParmType == 10) {
            minIrisDist = iParmValue;

        } else if (iParmType == 11) {
            maxIrisDist = iParmValue;

        } else if (iParmType == 12) {
            iFD = iParmValue;

        } else if (iParmType == 13) {
            aFD = iParmValue;

        } else if (iParmType == 14) {
            blinkThreshold = iParmValue;

        } else if (iParmType == 15) {
            minsc = iParmValue;

        } else {
            return -2174;
        }
        return 0;
    }

    /**
     * Reads back the codes used by setAlgoParam; unknown types give -2174. While deviceTypeCode
     * still equals 67, type 1 refreshes it from the current device and caches it. Type 15 never
     * returns less than 1.
     */
    public int getAlgoParam(int iParmType) {
        if (iParmType == 1) {
            if (deviceTypeCode != 67) {
                return deviceTypeCode;
            } else {
                deviceTypeCode = EnumDeviceType.getCurrentDevice().getDeviceType();
                return deviceTypeCode;
            }

        } else if (iParmType == 2) {
            return workMode;
        } else if (iParmType == 3) {
            return irisMode;
        } else if (iParmType == 4) {
            return distMode;
        } else if (iParmType == 5) {
            return iris2faceMode;
        } else if (iParmType == 6) {
            return minIdIrisRd;
        } else if (iParmType == 7) {
            return maxIdIrisRd;
        } else if (iParmType == 8) {
            return minSelfPosDist;
        } else if (iParmType == 9) {
            return maxSelfPosDist;
        } else if (iParmType == 10) {
            return minIrisDist;
        } else if (iParmType == 11) {
            return maxIrisDist;
        } else if (iParmType == 12) {
            return iFD;
        } else if (iParmType == 13) {
            return aFD;
        } else if (iParmType == 14) {
            return blinkThreshold;
        } else if (iParmType == 15) {
            if (minsc > 0) {
                return minsc;
            }
            return 1;
        }
        return -2174;
    }

    /**
     * Converts one frame's detection from down-sampled ROI coordinates to full-frame coordinates:
     * it adds the ROI offset, then multiplies by downRatio. Radii and sizes are only multiplied.
     * Example: lIrisCol 50, xROIOS 80 and downRatio 4 give (50 + 80) * 4 = 520. Eyes flagged -1
     * are left as they are.
     */
    private void scaleEyeInfo(EyeDetectionInfo eyeInfo, int xROIOS, int yROIOS) {
        if (eyeInfo.lImFlag != -1 && downRatio != 1) {
            eyeInfo.lBgR += yROIOS;
            eyeInfo.lBgC += xROIOS;
            eyeInfo.lBgC = eyeInfo.lBgC * downRatio;
            eyeInfo.lBgR = eyeInfo.lBgR * downRatio;
            eyeInfo.lROIH = eyeInfo.lROIH * downRatio;
            eyeInfo.lROIW = eyeInfo.lROIW * downRatio;

            eyeInfo.lIrisRow += yROIOS;
            eyeInfo.lIrisCol += xROIOS;
            eyeInfo.lIrisRow = eyeInfo.lIrisRow * downRatio;
            eyeInfo.lIrisCol = eyeInfo.lIrisCol * downRatio;
            eyeInfo.lIrisRadius = eyeInfo.lIrisRadius * downRatio;
            for (int i = 0; i < IKConstant.IR_KD_POINTNUM; i++) {
                eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_L01R + i] += yROIOS;
                eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_L01C + i] += xROIOS;
                eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_L01R + i] = eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_L01R + i] * downRatio;
                eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_L01C + i] = eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_L01C + i] * downRatio;
            }
            // Keypoint radius entries are scaled but not offset.
            eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_KDLRD] = eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_KDLRD] * downRatio;
        }

        if (eyeInfo.rImFlag != -1 && downRatio != 1) {
            eyeInfo.rBgR += yROIOS;
            eyeInfo.rBgC += xROIOS;
            eyeInfo.rBgC = eyeInfo.rBgC * downRatio;
            eyeInfo.rBgR = eyeInfo.rBgR * downRatio;
            eyeInfo.rROIH = eyeInfo.rROIH * downRatio;
            eyeInfo.rROIW = eyeInfo.rROIW * downRatio;

            eyeInfo.rIrisRow += yROIOS;
            eyeInfo.rIrisCol += xROIOS;
            eyeInfo.rIrisRow = eyeInfo.rIrisRow * downRatio;
            eyeInfo.rIrisCol = eyeInfo.rIrisCol * downRatio;
            eyeInfo.rIrisRadius = eyeInfo.rIrisRadius * downRatio;
            for (int i = 0; i < IKConstant.IR_KD_POINTNUM; i++) {
                eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_R01R + i] += yROIOS;
                eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_R01C + i] += xROIOS;
                eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_R01R + i] = eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_R01R + i] * downRatio;
                eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_R01C + i] = eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_R01C + i] * downRatio;
            }
            eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_KDRRD] = eyeInfo.streamInf[IKConstant.IR_VIDEO_KP_KDRRD] * downRatio;
        }
    }

    /**
     * distEstimation 100 matches the value detectIris uses for an unknown distance. newImFlag -1
     * marks the info as not filled; detectIris sets it to 4.
     */
    private static void resetImageInfo(IKALGImageInfo imageInfo) {
        imageInfo.leftEyeRow = 0;
        imageInfo.leftEyeCol = 0;
        imageInfo.rightEyeRow = 0;
        imageInfo.rightEyeCol = 0;
        imageInfo.captureDist = 0;
        imageInfo.distEstimation = 100;
        imageInfo.imageH = 0;
        imageInfo.imageW = 0;
        imageInfo.newImFlag = -1;
        imageInfo.rotation1 = 0;
        imageInfo.rotation2 = 0;
        imageInfo.rotation3 = 0;
        imageInfo.blink = 0;
        imageInfo.final_uiue_status = 0;
    }

    /**
     * Runs detection on the down-sampled image and fills imageInfo. distEstimate is 1 below
     * minSelfPosDist, -1 above maxSelfPosDist, 0 in range and 100 for a negative distance. Unless
     * streamInf[43] is 3, the bounds widen to minSelfPosDist - 2 and maxSelfPosDist + 5. Example
     * with minSelfPosDist 20 and maxSelfPosDist 50: 18 gives 1 only when streamInf[43] is 3,
     * otherwise 0.
     */
    public int detectIris(byte[] pY, int dnImROIH, int dnImROIW, int minIDIrisRd, int maxIDIrisRd) {
        irIrisEyeDetection.IKIRInitEyeDetectResInit(dr);

        // Work mode and blink state travel to the detector through streamInf slots.
        dr.streamInf[IKConstant.IR_VIDEO_WROK_MODE] = workMode;
        dr.streamInf[36] = visStatus.blinkState;

        int funResult = irIrisEyeDetection.IKIRIrisDetection(pY, dnImROIH, dnImROIW,
                minIDIrisRd, maxIDIrisRd, dr, deviceTypeCode);

        Log.e("iris_info_v", "DnSmpDetect detectIris IKIRIrisDetection detectResult:" + funResult +
                ", dr.captureDistance：" + dr.captureDistance + ",minSelfPosDist:" +
                minSelfPosDist + ", maxSelfPosDist:" + maxSelfPosDist);
        // 100 stays in place when captureDistance is negative.
        distEstimate = 100;
        if (dr.streamInf[43] == 3) {
            if (dr.captureDistance < 0) {
                distEstimate = 100;
            } else if (dr.captureDistance < minSelfPosDist) {
                distEstimate = 1;
            } else if (dr.captureDistance > maxSelfPosDist) {
                distEstimate = -1;
            } else {
                distEstimate = 0;
            }
        } else {
            if (dr.captureDistance < 0) {
                distEstimate = 100;
            } else if (dr.captureDistance < minSelfPosDist - 2) {
                distEstimate = 1;
            } else if (dr.captureDistance > maxSelfPosDist + 5) {
                distEstimate = -1;
            } else {
                distEstimate = 0;
            }
        }

        imageInfo.detectResult = funResult;
        // Each row, column and radius is stored divided by downRatio; for example, a row of 100 is
        // stored as 25.
        imageInfo.leftEyeRow = dr.lIrisRow / downRatio;
        imageInfo.leftEyeCol = dr.lIrisCol / downRatio;
        imageInfo.leftIrisRadius = dr.lIrisRadius / downRatio;

        imageInfo.rightEyeRow = dr.rIrisRow / downRatio;
        imageInfo.rightEyeCol = dr.rIrisCol / downRatio;
        imageInfo.rightIrisRadius = dr.rIrisRadius / downRatio;

        imageInfo.final_uiue_status = visStatus.finalEyeStatus;
        // Uses visStatus.finalDist, the last out-of-range distance recorded, while it is
        // non-negative; otherwise uses this frame's distance.
        imageInfo.captureDist = visStatus.finalDist >= 0 ? visStatus.finalDist : dr.captureDistance;
        imageInfo.distEstimation = distEstimate;
        imageInfo.imageH = dnImageH;
        imageInfo.imageW = dnImageW;
        // Marks imageInfo as filled by a detection.
        imageInfo.newImFlag = 4;
        imageInfo.rotation1 = 0;
        imageInfo.rotation2 = 0;
        imageInfo.rotation3 = 0;

        // While blinkState is 1, each frame with streamInf[IR_VIDEO_KP_BLINK] == 1 raises
        // blinkCount. Reaching blinkThreshold moves blinkState to 2 and clears skipFrameCount, so
        // the next IKALG_UpdateUIStatus8VI call recomputes.
        if (visStatus.blinkState == 1) {
            if (dr.streamInf[IKConstant.IR_VIDEO_KP_BLINK] == 1) {
                visStatus.blinkCount++;
                if (visStatus.blinkCount >= blinkThreshold) {
                    visStatus.blinkState = 2;
                    visStatus.skipFrameCount = 0;
                    // imageInfo.blink changes only when the threshold is reached and otherwise
                    // keeps its last value. With the default blinkThreshold of 0, the first frame
                    // flagged as a blink reaches it.
                    imageInfo.blink = dr.streamInf[IKConstant.IR_VIDEO_KP_BLINK];
                }
            }
        }
        return funResult;
    }

    /**
     * Processes one frame. It returns null when down-sampling fails or detection returns -1010 or
     * -1009. Otherwise it returns dr in full-frame coordinates after calling cropAndProcess, which
     * may still skip the callback. The margin ratios select the fraction of the down-sampled frame
     * that becomes the ROI.
     */
    public EyeDetectionInfo detectEye(byte[] pY, int yHeight, int yWidth, int Rotation, boolean doMirror,
                                      float leftMarginRatio, float rightMarginRatio,
                                      float upMarginRatio, float bottomMarginRatio,
                                      ProcessCallback callback) {
        // Converts the rotation to the angle the native code expects. A result of 90 or 270 swaps
        // width and height; for example, Rotation 90 gives angle 270, so a 720-wide, 1280-high
        // buffer is treated as 1280 by 720.
        int angle = (360 - Rotation) % 360;
        if (angle != 270 && angle != 90) {
            imageWidth = yWidth;
            imageHeight = yHeight;
        } else {
            imageWidth = yHeight;
            imageHeight = yWidth;
        }

        // Only the width is rounded down to a multiple of downRatio. Example: 1280x720 gives
        // newWidth 320 and newHeight 180.
        int newHeight = imageHeight / downRatio;
        int newWidth = imageWidth / downRatio;
        newWidth = downRatio * (newWidth / downRatio);

        // The ROI is the margin fraction of the down-sampled frame, rounded down to a multiple of
        // 4. Example: newHeight 180 with up 0.25 and bottom 0.75 gives 90, which rounds down to
        // 88.
        dnImageH = (int) (newHeight * (bottomMarginRatio - upMarginRatio));
        dnImageW = (int) (newWidth * (rightMarginRatio - leftMarginRatio));
        dnImageH = downRatio * (dnImageH / downRatio);
        dnImageW = downRatio * (dnImageW / downRatio);

        // Reallocation happens only on a size change, so the steady state allocates nothing here.
        if (dnImage == null || dnImage.length != dnImageH * dnImageW) {
            dnImageSize = dnImageH * dnImageW;
            dnImage = new byte[dnImageSize];
        }
        int l2rFlag = device.l2rFlag();

        // eyeStatus is a ring of 10 per-frame status bit sets and frameIndex is the current slot.
        // The slot is cleared before this frame's bits are ORed in, and validFrameNum counts filled
        // slots up to 10. imageIndex advances only in cropAndProcess, so a frame that returns early
        // leaves its bits in a slot the next frame clears again.
        visStatus.frameIndex = (imageIndex - 1) % 10;
        visStatus.eyeStatus[visStatus.frameIndex] = 0;
        visStatus.validFrameNum = Math.min(visStatus.validFrameNum + 1, 10);
        frameCount++;
        // A non-zero result returns null before detection. The ring slot has already been cleared
        // and counted at this point.
        int funResult = irIrisRecognition.IKIRYChannelToDnIm(pY, yHeight, yWidth, dnImage, dnImageH, dnImageW, downRatio, angle, l2rFlag);
        if (funResult != 0) {
            Log.d("iris_info_v", "DnSmpDetect detectEye() IKIRYChannelToDnIm() error funResult:" + funResult);
            return null;
        }
        Log.d("iris_info_v", "DnSmpDetect detectEye() IKIRYChannelToDnIm() dnImROIW:" + dnImageW + ", dnImROIH:" + dnImageH);

        // iris detection
        dr.streamInf[IKConstant.IR_VIDEO_WROK_MODE] = workMode;
        // With workMode -1, distMode is passed in the work-mode slot instead.
        if(workMode == -1){
            dr.streamInf[IKConstant.IR_VIDEO_WROK_MODE] = distMode;
        }

        dr.streamInf[IKConstant.IR_VIDEO_KP_BLINK] = 0;

        // Single-element arrays act as out-parameters for the native call.
        int newExpectAE[] = {0};
        int newExpectGain[] = {0};
        int newExpectExp[] = new int[1];
        int newExpectOffset[] = new int[1];
        int newExpectGreenOffset[] = new int[2];
        int aeMean[] = {0};
        int tmp = 0;
        float tmpGain = 0;

        int updateResult = irIrisEyeDetection.IKIRAEParametersUpdate(pY, yHeight, yWidth, newExpectAE,
                newExpectGain, newExpectExp, newExpectOffset, tmp, newAE, newGain, newExpectGreenOffset, aeMean, deviceTypeCode, new int[1]);
        // Only a successful update changes exposure. The camera is told only when AE differs or
        // gain moves by more than 0.1. Example: lastGain 2.0 and a new gain of 2.05 with the same
        // AE sends nothing, but lastGain still becomes 2.05.
        if (updateResult ==0) {
            tmp = newAE[0] / device.deviceParam.divisorAE;
            tmpGain = newGain[0] / device.deviceParam.divisorGain;
            if (tmp != lastAE || lastGain - tmpGain > 0.1f || lastGain - tmpGain < -0.1f) {
                CameraManager.getInstance().getCamera().updateAEandGain(tmp, tmpGain);
            }
            lastAE = tmp;
            lastGain = tmpGain;
        }
        Log.d("iris_info_v", "DnSmpDetect updateAEAndGain IKIRAEParametersUpdate updateResult :" + updateResult + ", ae:" + tmp + ", gain:" + tmpGain + ", newAE[0]:" + newAE[0]);

        int detectResult = detectIris(dnImage, dnImageH, dnImageW, minIdIrisRd, maxIdIrisRd);

        int frameIndex = visStatus.frameIndex;
        int[] eyeStatus = visStatus.eyeStatus;
        // Bit 2 marks a failed detection. Bits 4 and 8 mark too close and too far, using the same
        // widened or strict limits as detectIris, and record the offending distance in finalDist.
        if (detectResult != 0) {
            eyeStatus[frameIndex] |= 2;
        } else {
            int captureDistance = dr.captureDistance;

            if (dr.streamInf[43] == 3) {
                if (captureDistance < minSelfPosDist) {
                    eyeStatus[frameIndex] |= 4;
                    visStatus.finalDist = captureDistance;
                } else if (captureDistance > maxSelfPosDist) {
                    eyeStatus[frameIndex] |= 8;
                    visStatus.finalDist = captureDistance;
                }
            } else {
                if (captureDistance < minSelfPosDist - 2) {
                    eyeStatus[frameIndex] |= 4;
                    visStatus.finalDist = captureDistance;
                } else if (captureDistance > maxSelfPosDist + 5) {
                    eyeStatus[frameIndex] |= 8;
                    visStatus.finalDist = captureDistance;
                }
            }

            // Averages the rows of the eyes found. The 0.00001f keeps the division defined when no
            // eye is found, giving midY 0 and so bit 0x10.
            int souY = 0;
            int numEye = 0;
            if (dr.lImFlag != -1) {
                numEye++;
                souY += dr.lIrisRow;
            }
            if (dr.rImFlag != -1) {
                numEye++;
                souY += dr.rIrisRow;
            }
            float avY = souY / (numEye + 0.00001f);
            int midY = Math.round(avY);
            // Position bits use fixed ROI-pixel limits: 0x40 for a left column under 75, 0x80 for
            // a right column over 405, 0x20 for a mean row over 250 and 0x10 for one under 50.
            // Example: rows 100 and 120 give midY 110, which sets neither row bit.
            if(dr.lIrisCol < 75)
                eyeStatus[frameIndex] |= 0x40;
            if(dr.rIrisCol > 405)
                eyeStatus[frameIndex] |= 0x80;
            if (midY > 250)
                eyeStatus[frameIndex] |= 0x20;
            if (midY < 50)
                eyeStatus[frameIndex] |= 0x10;
        }

        irIrisRecognition.IKIRGDresultInfoUpdate8ID(dr, glassInfo);

        dr.streamInf[40] <<= 2;

        Log.d("iris_info_v", "DnSmpDetect detectEye() IKIRIrisDetection() end irisWorkMode: " + workMode
                + ", detectResult: " + detectResult + ", dnImROIH: " + dnImageH + ", dnImROIW: " + dnImageW +
                ", minIDIrisRd: " + minIdIrisRd + ", deviceType: " + deviceTypeCode);

        // Publishes this frame's imageInfo to the shared status object. The selection and quality
        // fields come from values that I_UFNS and other code left in imageInfo.
        enrIdenStatus.irisPos.xPixelLeft = imageInfo.leftEyeCol;
        enrIdenStatus.irisPos.yPixelLeft = imageInfo.leftEyeRow;
        enrIdenStatus.irisPos.xPixelRight = imageInfo.rightEyeCol;
        enrIdenStatus.irisPos.yPixelRight = imageInfo.rightEyeRow;
        enrIdenStatus.irisPos.dist = imageInfo.captureDist;
        enrIdenStatus.irisPos.radiusLeft = imageInfo.leftIrisRadius;
        enrIdenStatus.irisPos.radiusRight = imageInfo.rightIrisRadius;

        enrIdenStatus.workMode = enrIdenInfo.workMode;
        enrIdenStatus.irisMode = irisMode;
        enrIdenStatus.leftIrisProgress = enrIdenInfo.leftEnrollNum;
        enrIdenStatus.rightIrisProgress = enrIdenInfo.rightEnrollNum;
        enrIdenStatus.reservedInfo[1] = enrIdenInfo.faceEnrollNum;

        enrIdenStatus.reservedInfo[0] = imageInfo.blink;
        enrIdenStatus.distEstimation = imageInfo.distEstimation;
        enrIdenStatus.uiueID = imageInfo.final_uiue_status;
        enrIdenStatus.detectType = imageInfo.detectType;

        enrIdenStatus.reservedInfo[39] = imageInfo.displayFrameNum;
        enrIdenStatus.reservedInfo[40] = imageInfo.detectResult;
        enrIdenStatus.reservedInfo[41] = imageInfo.selectResult;
        enrIdenStatus.reservedInfo[42] = imageInfo.leftQEResult;
        enrIdenStatus.reservedInfo[43] = imageInfo.rightQEResult;
        enrIdenStatus.reservedInfo[44] = imageInfo.leftEnrollResult;
        enrIdenStatus.reservedInfo[45] = imageInfo.rightEnrollResult;
        enrIdenStatus.reservedInfo[46] = imageInfo.leftGroupCount;
        enrIdenStatus.reservedInfo[47] = imageInfo.rightGroupCount;
        enrIdenStatus.reservedInfo[48] = imageInfo.leftGroupEnrMode;
        enrIdenStatus.reservedInfo[49] = imageInfo.rightGroupEnrMode;
        enrIdenStatus.reservedInfo[38] = imageInfo.getROIResult;

        // The UI status is recomputed only on frames where detection failed; successful frames
        // leave finalEyeStatus unchanged.
        if(detectResult != 0){
            IKALG_UpdateUIStatus8VI();
        }

        // frames that are too dark or too bright are dropped
        if (detectResult != -1010 && detectResult != -1009) {
            // Inputs for the fixed-box step: the default distance between the eye columns, the
            // suitable distance, and the default left eye row.
            int eyex = device.getDefaultRightIrisCol() - device.getDefaultLeftIrisCol();
            int iPixelsBetweenNV = suitablePosDist;
            int defaultLeftIrisRow = device.getDefaultLeftIrisRow();
            int minIrisRN = 7;

            int funRet = -1;
            // Single-eye devices skip the fixed box, so funRet stays -1 and the fallback below
            // does not run for them.
            if (!Config.DEVICE_SINGLE_EYE) {
                funRet = irIrisEyeDetection.IKIRSetIDRt8FixedBox(dnImage, dnImageH, dnImageW,
                        minIrisRN, deviceTypeCode, eyex,
                        iPixelsBetweenNV, defaultLeftIrisRow, dr);
            }
            // In work mode 1 on a landscape frame with detection failed, a miss count that is a
            // multiple of 5 switches to device default eye positions. useDefaultEyes keeps them
            // until a frame falls to the else branch. Because the reset value is 1, the fourth
            // consecutive miss after a reset triggers it. Other fixed-box results leave the count
            // and useDefaultEyes unchanged.
            if (funRet == -8014) {
                if(workMode == 1 && detectResult != 0 && (newWidth > newHeight)){
                    noDetectCount++;
                    if (noDetectCount % 5 == 0 || useDefaultEyes) {
                        useDefaultEyes = true;
                        dr.lIrisCol = device.getDefaultLeftIrisCol();
                        dr.lIrisRow = device.getDefaultLeftIrisRow();
                        dr.lImFlag = 0;

                        dr.rIrisCol = device.getDefaultRightIrisCol();
                        dr.rIrisRow = device.getDefaultRightIrisRow();
                        dr.rImFlag = 0;
                        dr.lIrisRadius = dr.rIrisRadius = device.getDefaultIrisRadius();

                        // The default eyes get flags 0, the device's default radius and
                        // suitablePosDist as their distance.
                        dr.captureDistance = suitablePosDist;
                        dr.streamInf[38] = deviceTypeCode;
                    }
                } else {
                    noDetectCount = 1;
                    useDefaultEyes = false;
                }
            }

            // On single-eye devices, a landscape frame that failed detection increments the miss
            // count. The first miss after a reset makes it 2, so the fixed positions 240,135
            // (flags 1 and 2) are used at once.
            if (Config.DEVICE_SINGLE_EYE) {
                if(detectResult != 0 && (newWidth > newHeight)){
                    noDetectCount++;
                    if (noDetectCount % 2 == 0 || useDefaultEyes) {
                        useDefaultEyes = true;
                        dr.lIrisCol = 240;
                        dr.lIrisRow = 135;
                        dr.lImFlag = 1;

                        dr.rIrisCol = 240;
                        dr.rIrisRow = 135;
                        dr.rImFlag = 2;
                        dr.lIrisRadius = dr.rIrisRadius = device.getDefaultIrisRadius();

                        dr.captureDistance = suitablePosDist;
                        dr.streamInf[38] = deviceTypeCode;
                    }
                } else {
                    noDetectCount = 1;
                    useDefaultEyes = false;
                    // In workMode 0, when only the right eye is found and the left is needed, the
                    // right eye's data moves to the left slot and the right is cleared. If
                    // rightNeeded is also 1, the next block moves it straight back, so the eye
                    // ends on the right.
                    if((workMode == 0)
                            && leftNeeded == 1 && dr.lImFlag != 1
                            && dr.rImFlag == 2) {
                        dr.lImFlag = 1;
                        dr.lBgC = dr.rBgC;
                        dr.lBgR = dr.rBgR;
                        dr.lIrisCol = dr.rIrisCol;
                        dr.lIrisRow = dr.rIrisRow;
                        dr.lIrisRadius = dr.rIrisRadius;
                        dr.lROIH = dr.rROIH;
                        dr.lROIW = dr.rROIW;
                        dr.rImFlag = -1;
                        for (int i = 0; i < (IKConstant.IR_KD_POINTNUM << 1); ++i) {
                            dr.streamInf[IKConstant.IR_VIDEO_KP_L01R + i] = dr.streamInf[IKConstant.IR_VIDEO_KP_R01R + i];
                        }
                        dr.streamInf[IKConstant.IR_VIDEO_KP_LOPEN] = dr.streamInf[IKConstant.IR_VIDEO_KP_ROPEN];
                    }
                    if((workMode == 0)
                            && rightNeeded == 1 && dr.rImFlag != 2
                            && dr.lImFlag == 1) {
                        dr.rImFlag = 2;
                        dr.rBgC = dr.lBgC;
                        dr.rBgR = dr.lBgR;
                        dr.rIrisCol = dr.lIrisCol;
                        dr.rIrisRow = dr.lIrisRow;
                        dr.rIrisRadius = dr.lIrisRadius;
                        dr.rROIH = dr.lROIH;
                        dr.rROIW = dr.lROIW;
                        dr.lImFlag = -1;
                        for (int i = 0; i < (IKConstant.IR_KD_POINTNUM << 1); ++i) {
                            dr.streamInf[IKConstant.IR_VIDEO_KP_R01R + i] = dr.streamInf[IKConstant.IR_VIDEO_KP_L01R + i];
                        }
                        dr.streamInf[IKConstant.IR_VIDEO_KP_ROPEN] = dr.streamInf[IKConstant.IR_VIDEO_KP_LOPEN];
                    }
                    // In workMode 1, a lone eye is copied into the empty slot without clearing its
                    // own, so both slots describe the same eye.
                    if(workMode == 1){
                        if(dr.lImFlag != 1 && dr.rImFlag == 2){
                            dr.lImFlag = 1;
                            dr.lBgC = dr.rBgC;
                            dr.lBgR = dr.rBgR;
                            dr.lIrisCol = dr.rIrisCol;
                            dr.lIrisRow = dr.rIrisRow;
                            dr.lIrisRadius = dr.rIrisRadius;
                            dr.lROIH = dr.rROIH;
                            dr.lROIW = dr.rROIW;
                            for (int i = 0; i < (IKConstant.IR_KD_POINTNUM << 1); ++i) {
                                dr.streamInf[IKConstant.IR_VIDEO_KP_L01R + i] = dr.streamInf[IKConstant.IR_VIDEO_KP_R01R + i];
                            }
                            dr.streamInf[IKConstant.IR_VIDEO_KP_LOPEN] = dr.streamInf[IKConstant.IR_VIDEO_KP_ROPEN];
                        }
                        if(dr.rImFlag != 2 && dr.lImFlag == 1){
                            dr.rImFlag = 2;
                            dr.rBgC = dr.lBgC;
                            dr.rBgR = dr.lBgR;
                            dr.rIrisCol = dr.lIrisCol;
                            dr.rIrisRow = dr.lIrisRow;
                            dr.rIrisRadius = dr.lIrisRadius;
                            dr.rROIH = dr.lROIH;
                            dr.rROIW = dr.lROIW;
                            for (int i = 0; i < (IKConstant.IR_KD_POINTNUM << 1); ++i) {
                                dr.streamInf[IKConstant.IR_VIDEO_KP_R01R + i] = dr.streamInf[IKConstant.IR_VIDEO_KP_L01R + i];
                            }
                            dr.streamInf[IKConstant.IR_VIDEO_KP_ROPEN] = dr.streamInf[IKConstant.IR_VIDEO_KP_LOPEN];
                        }
                    }
                }
                // In workMode 0, an eye whose column lies outside the middle 60 percent of
                // newWidth is dropped. Example: newWidth 320 keeps columns 64 through 256.
                if(workMode == 0){
                    int xL = (int)(newWidth * 0.2);
                    int xR = (int)(newWidth * 0.8);
                    if(dr.lImFlag == 1 && (dr.lIrisCol < xL || dr.lIrisCol > xR)) {
                        dr.lImFlag = -1;
                    }
                    if((dr.rImFlag == 2) && (dr.rIrisCol < xL || dr.rIrisCol > xR)) {
                        dr.rImFlag = -1;
                    }
                }
            }
            lastLeftRow = dr.lIrisRow;
            lastLeftCol = dr.lIrisCol;
            lastRightRow = dr.rIrisRow;
            lastRightCol = dr.rIrisCol;

            // 根据距离过滤帧
            Log.d("iris_info_v", "DnSmpDetect detectEye() middle detectResult: " + detectResult + ", maxIrisDist:" + maxIrisDist + ", minIrisDist:" + minIrisDist);

            // A distance outside minIrisDist..maxIrisDist in work mode 0 or 1 blocks both crops,
            // but the callback still runs with no images.
            boolean bCloseEnough = true;
            if (workMode == 0 || workMode == 1) {
                if (dr.captureDistance < minIrisDist || dr.captureDistance > maxIrisDist) {
                    visStatus.finalDist = dr.captureDistance;
                    bCloseEnough = false;
                }
            }

            // With distMode 0, a distance outside iFD..aFD (30..50 by default) is recorded in
            // finalDist and then replaced by -1.
            if(distMode == 0){
                if (dr.captureDistance < iFD || dr.captureDistance > aFD) {
                    visStatus.finalDist = dr.captureDistance;
                    dr.captureDistance = -1;
                }
            }

            Log.d("iris_info_v", "DnSmpDetect detectEye() middle dr.captureDistance: " + dr.captureDistance);
            ++sampleCount;

            // The ROI offsets are the margins in down-sampled pixels. Example: leftMarginRatio
            // 0.25 with newWidth 320 gives an offset of 80.
            scaleEyeInfo(dr, (int) (leftMarginRatio * newWidth), (int) (upMarginRatio * newHeight));
            // An eye is cropped only if it was found and the distance passed. In workMode 0 its
            // side must also be needed.
            int bLNeeded = 0, bRNeeded = 0;
            if (dr.lImFlag != -1)
                if (workMode == 0 && leftNeeded == 1 && bCloseEnough == true
                        || workMode == 1 && bCloseEnough == true)
                    bLNeeded = 1;

            if (dr.rImFlag != -1)
                if (workMode == 0 && rightNeeded == 1 && bCloseEnough == true
                        || workMode == 1 && bCloseEnough == true)
                    bRNeeded = 1;
            // The crop size value is the left radius when the left eye is present, otherwise the
            // right radius, otherwise 0.
            int imageSizeWH = 0;
            if (dr.lImFlag != -1 && dr.rImFlag != -1) {
                imageSizeWH = dr.lIrisRadius;
            } else if (dr.lImFlag != -1) {
                imageSizeWH = dr.lIrisRadius;
            } else if (dr.rImFlag != -1) {
                imageSizeWH = dr.rIrisRadius;
            }

            // Offsets that centre a 640x480 crop on each iris in full-frame coordinates. Example:
            // lIrisCol 960 and lIrisRow 500 give offsets 640 and 260.
            int leftXOS = dr.lIrisCol - 320;
            int leftYOS = dr.lIrisRow - 240;
            int rightXOS = dr.rIrisCol - 320;
            int rightYOS = dr.rIrisRow - 240;

            // The callback gets a copy, so dr keeps its values. In the copy, eyes that are not
            // cropped are marked absent with radius 0.
            EyeDetectionInfo mEyeInfo = new EyeDetectionInfo();
            copyEyeInfo(mEyeInfo, dr);

            if (bLNeeded == 0) {
                mEyeInfo.lImFlag = -1;
                mEyeInfo.lIrisRadius = 0;
            }
            if (bRNeeded == 0) {
                mEyeInfo.rImFlag = -1;
                mEyeInfo.rIrisRadius = 0;
            }

            cropAndProcess(callback, pY, yHeight, yWidth, bLNeeded, leftYOS, leftXOS,
                    bRNeeded, rightYOS, rightXOS, imageSizeWH, angle, mEyeInfo);
            return dr;
        }
        return null;
    }

    /**
     * Cuts 640x480 crops around each needed iris from the full frame. It then rewrites dr2 into
     * crop coordinates, with the left crop on rows 0..479 and the right crop as if it sat below on
     * rows 480..959, and hands everything to the callback.
     */
    private void cropAndProcess(ProcessCallback callback, byte[] pY, int yHeight, int yWidth,
                                int bLNeeded, int leftYOS, int leftXOS,
                                int bRNeeded, int rightYOS, int rightXOS, int imageSizeWH, int angle, EyeDetectionInfo dr2) {
        int l2rFlag = 0;
        int w = dnImageW;
        int h = dnImageH;
        // Only for deviceTypeCode 67, a dimension of exactly 272 is reported as 268.
        if(deviceTypeCode == 67 && dnImageH == 272){
            h = dnImageH - 4;
        }
        if(deviceTypeCode == 67 && dnImageW == 272){
            w = dnImageW - 4;
        }
        l2rFlag = device.l2rFlag();

        irIrisRecognition.IKIRCropIRImFromYChannel(pY, yHeight, yWidth,
                    leftCropImage, bLNeeded, leftYOS, leftXOS,
                    rightCropImage, bRNeeded, rightYOS, rightXOS,
                    480, 640, angle, l2rFlag);

        dr2.lBgC = 0;
        dr2.lBgR = 0;
        dr2.rBgC = 0;
        dr2.rBgR = 480;
        dr2.lIrisRow = 240;
        dr2.lIrisCol = 320;
        dr2.rIrisRow = 720;
        dr2.rIrisCol = 320;

        // Keypoints are moved into crop coordinates only for a cropped eye whose open value is
        // positive. The right eye's rows also gain 480.
        if ((bLNeeded == 1) && (dr2.streamInf[IKConstant.IR_VIDEO_KP_LOPEN] > 0)){
            for (int i = 0; i < IKConstant.IR_KD_POINTNUM; ++i){
                dr2.streamInf[IKConstant.IR_VIDEO_KP_L01R + i] = dr2.streamInf[IKConstant.IR_VIDEO_KP_L01R + i] - leftYOS;
                dr2.streamInf[IKConstant.IR_VIDEO_KP_L01C + i] = dr2.streamInf[IKConstant.IR_VIDEO_KP_L01C + i] - leftXOS;
            }
        }
        if ((bRNeeded == 1) && (dr2.streamInf[IKConstant.IR_VIDEO_KP_ROPEN] > 0)){
            for (int i = 0; i < IKConstant.IR_KD_POINTNUM; ++i){
                dr2.streamInf[IKConstant.IR_VIDEO_KP_R01R + i] = dr2.streamInf[IKConstant.IR_VIDEO_KP_R01R + i] - rightYOS + 480;
                dr2.streamInf[IKConstant.IR_VIDEO_KP_R01C + i] = dr2.streamInf[IKConstant.IR_VIDEO_KP_R01C + i] - rightXOS;
            }
        }
        ++sampleCount;
        byte[] pL = bLNeeded == 1 ? leftCropImage : null;
        byte[] pR = bRNeeded == 1 ? rightCropImage : null;
        // Advancing imageIndex moves detectEye to the next ring slot on the following frame.
        ++imageIndex;
        Log.e("iris_info_v","DnSmpDetect cropIRImageKD leftValid:" + bLNeeded + ", rightValid:" + bRNeeded);
        // On USB_M21C devices, verification is tried up to 3 times on the first cropped frame. If
        // every attempt fails, all later frames return before the callback until resetDevVerify is
        // called.
        if(EnumDeviceType.isSpecificDevice(EnumDeviceType.USB_M21C)) {
            if (!devVerifyStarted) {
                Log.e("iris_device", " IKEncrypt verifing");
                devVerifyStarted = true;
                for (int i = 0; i < 3; ++i) {
                    int ret = irIrisRecognition.IKIRChipEncrytInit();
                    if (0 == ret) {
                        devVerified = true;
                        Log.e("iris_device", " IKEncryptVerify ok!");
                        break;
                    } else {
                        devVerified = false;
                        Log.e("iris_device", " IKEncryptVerify error! error num is :" + ret);
                    }
                }
            }

            if (!devVerified) {
                return;
            }
        }
        // The first argument is null, and h and w are the ROI dimensions, not the crop size.
        callback.processImage(null, frameCount, h, w, lastLeftRow, lastLeftCol, lastRightRow, lastRightCol, pL, pR,
                 imageSizeWH, dr2);
    }

    /**
     * Copies every geometry field and the first IR_VIDEO_HIST_INFO_LEN entries of streamInf.
     * Entries beyond that keep the target's values.
     */
    private static void copyEyeInfo(EyeDetectionInfo eyeInfoSmap, EyeDetectionInfo eyeInfoSrc) {
        eyeInfoSmap.lROIH = eyeInfoSrc.lROIH;
        eyeInfoSmap.lROIW = eyeInfoSrc.lROIW;
        eyeInfoSmap.lBgR = eyeInfoSrc.lBgR;
        eyeInfoSmap.lBgC = eyeInfoSrc.lBgC;
        eyeInfoSmap.lImFlag = eyeInfoSrc.lImFlag;
        eyeInfoSmap.lIrisRow = eyeInfoSrc.lIrisRow;
        eyeInfoSmap.lIrisCol = eyeInfoSrc.lIrisCol;
        eyeInfoSmap.lIrisRadius = eyeInfoSrc.lIrisRadius;
        eyeInfoSmap.rROIH = eyeInfoSrc.rROIH;
        eyeInfoSmap.rROIW = eyeInfoSrc.rROIW;
        eyeInfoSmap.rBgR = eyeInfoSrc.rBgR;
        eyeInfoSmap.rBgC = eyeInfoSrc.rBgC;
        eyeInfoSmap.rImFlag = eyeInfoSrc.rImFlag;
        eyeInfoSmap.rIrisRow = eyeInfoSrc.rIrisRow;
        eyeInfoSmap.rIrisCol = eyeInfoSrc.rIrisCol;
        eyeInfoSmap.rIrisRadius = eyeInfoSrc.rIrisRadius;
        eyeInfoSmap.captureDistance = eyeInfoSrc.captureDistance;
        for (int i = 0; i < IKConstant.IR_VIDEO_HIST_INFO_LEN; ++i) {
            eyeInfoSmap.streamInf[i] = eyeInfoSrc.streamInf[i];
        }
    }

    /**
     * Renders a rectangle of the Y frame into an ARGB buffer, converting rotation the same way
     * detectEye does.
     */
    public void getBitmap(byte[] pY, int yHeight, int yWidth,
                                      int cropRectX, int cropRectY, int cropRectWidth, int cropRectHeight,
                                      int bitmapBuffer[], int mRotation, int bitmapFlag){

        int l2rFlag = device.l2rFlag();
        irIrisRecognition.IKIRYChannelROIToBitmap8888(pY, yHeight, yWidth,
                cropRectX, cropRectY, cropRectWidth, cropRectHeight,
                bitmapBuffer, (360 - mRotation) % 360, l2rFlag, bitmapFlag);
    }

    /**
     * Both limits are inclusive. With the defaults 0..1500, 1500 passes and 1501 fails.
     */
    public boolean isNormalBrightness(int averageAE){
        if(averageAE < minBrightness || averageAE > maxBrightness){
            return false;
        }
        return true;
    }

    /**
     * Reduces the eyeStatus ring to one status in visStatus.finalEyeStatus. Results -1010 and -1009
     * take priority over everything. While blinkState is 1, finalEyeStatus is 131072 and
     * skipFrameCount is set to 5. Otherwise a full pass runs only when skipFrameCount has counted
     * down to 0, after which skipFrameCount is set to 10, so passes happen at most once every 11
     * calls. With fewer than 3 filled slots the result is 0.
     */
    public void IKALG_UpdateUIStatus8VI() {
        if (imageInfo.detectResult == -1010) {
            visStatus.finalEyeStatus = -1010;
            return;
        } else if (imageInfo.detectResult == -1009) {
            visStatus.finalEyeStatus = -1009;
            return;
        }
        if (visStatus.blinkState == 1) {
            visStatus.skipFrameCount = 5;
            visStatus.finalEyeStatus = 131072;
            return;
        }
        if (visStatus.skipFrameCount > 0) {
            --visStatus.skipFrameCount;
            return;
        } else {
            visStatus.skipFrameCount = 10;
        }
        int frameIndex, validFrameNum;
        int maxV = 5;
        // At most the 5 most recent slots are examined, and fewer while the ring is still filling.
        maxV = Math.min(maxV, visStatus.validFrameNum);
        validFrameNum = visStatus.validFrameNum;
        int[] eyeStatus = visStatus.eyeStatus;
        visStatus.finalEyeStatus = -1;
        if (validFrameNum < 3) {
            visStatus.finalEyeStatus = 0;
            return;
        }
        // The walk starts at the current slot and moves backwards, wrapping from slot 0 to slot 9.
        frameIndex = visStatus.frameIndex;
        // goodN starts at 3, so a status needs a weighted count of at least 3 to replace
        // finalEyeStatus. On a tie, the check made later in the same pass wins. Weights per frame
        // are: 1 for a clean frame, for position bits 0x10/0x20/0x40/0x80/0x1000/0x2000/1, for
        // 0x100/0x200 and for 0x80000; 2 for 0x400, 4, 8 and 2; 3 for 0x10000, 0x8000 and 0x100000
        // (counted twice, through n11 and n12); 10 for 0x40000, so one such frame decides. Example:
        // two frames flagged 4 give n8 = 4 and finalEyeStatus 4, while a single one (2) is not
        // enough.
        int n2 = 0, n3 = 0, n4 = 0, n5 = 0, n8 = 0, n9 = 0, n10 = 0, n11 = 0, n12 = 0, n13 = 0, n14 = 0, n15 = 0, n16 = 0, eeMaxN = 0, glassSideN = 0, goodN = 3;
        // walk back over the most recent frames; the status with the highest weighted count wins
        for (int i = 0; i < maxV; ++i) {
            int t = eyeStatus[frameIndex];
            if (t == 0 && ++n2 >= goodN) {
                goodN = n2;
                visStatus.finalEyeStatus = 0;
            }
            if (((t & 0x10) != 0) || ((t & 0x20) != 0) ||
                    ((t & 0x40) != 0) || ((t & 0x80) != 0) ||
                    ((t & 0x1000) != 0) || ((t & 0x2000) != 0) ||
                    ((t & 1) != 0)) {
                if (++n3 >= goodN) {
                    goodN = n3;
                    visStatus.finalEyeStatus = 1;
                }
            }

            if (((t & 0x100) != 0) || ((t & 0x200) != 0)) {
                if (++n4 >= goodN) {
                    goodN = n4;
                    visStatus.finalEyeStatus = 256;
                }
            }
            if ((t & 0x400) != 0) {
                n5 += 2;
                if (n5 >= goodN) {
                    goodN = n5;
                    visStatus.finalEyeStatus = 1024;
                }
            }
            // Bit 0x4000 weighs 3 in workMode 0 and 2 otherwise, and is counted instead of 0x80000
            // when both are set. Bits 0x2000000 and 0x4000000 move a side tally up or down. When
            // this group wins, a net tally of at least 2 or at most -2 replaces 16384 with
            // 33554432 or 67108864.
            if ((t & 0x4000) != 0 || (t & 0x80000) != 0) {
                if ((t & 0x4000) != 0) {
                    if (workMode == 0) {
                        n14 += 3;
                    } else {
                        n14 += 2;
                    }
                } else {
                    n14++;
                }
                if ((t & 0x2000000) != 0) {
                    glassSideN++;
                }
                if ((t & 0x4000000) != 0) {
                    glassSideN--;
                }
                if (n14 >= goodN) {
                    goodN = n14;
                    visStatus.finalEyeStatus = 16384;
                    if (glassSideN >= 2) {
                        visStatus.finalEyeStatus = 33554432;
                    }
                    if (glassSideN <= -2) {
                        visStatus.finalEyeStatus = 67108864;
                    }
                }
            }
            if ((t & 4) != 0) {
                n8 += 2;
                if (n8 >= goodN) {
                    goodN = n8;
                    visStatus.finalEyeStatus = 4;
                }
            }
            if ((t & 8) != 0) {
                n9 += 2;
                if (n9 >= goodN) {
                    goodN = n9;
                    visStatus.finalEyeStatus = 8;
                }
            }
            if ((t & 2) != 0) {
                n10 += 2;
                if (n10 >= goodN) {
                    goodN = n10;
                    visStatus.finalEyeStatus = 2;
                }
            }
            if ((t & 0x40000) != 0) {
                eeMaxN += 10;
                if (eeMaxN >= goodN) {
                    goodN = eeMaxN;
                    visStatus.finalEyeStatus = 262144;
                }
            }
            if ((t & 0x100000) != 0) {
                n11 += 3;
                if (n11 >= goodN) {
                    goodN = n11;
                    visStatus.finalEyeStatus = 1048576;
                }
            }
            if ((t & 0x10000) != 0) {
                n13 += 3;
                if (n13 >= goodN) {
                    goodN = n13;
                    visStatus.finalEyeStatus = 65536;
                }
            }
            if ((t & 0x100000) != 0) {
                n12 += 3;
                if (n12 >= goodN) {
                    goodN = n12;
                    visStatus.finalEyeStatus = 1048576;
                }
            }
            if ((t & 0x8000) != 0) {
                n16 += 3;
                if (n16 >= goodN) {
                    goodN = n16;
                    visStatus.finalEyeStatus = 32768;
                }
            }
            if (visStatus.blinkState == 1) {
                n15 += 50;
                if (n15 >= goodN) {
                    visStatus.finalEyeStatus = 131072;
                    return;
                }
            }

            // Steps back one slot, wrapping from 0 to 9.
            --frameIndex;
            if (frameIndex < 0) {
                frameIndex += 10;
            }

        }
        return;
    }

    /**
     * A distance of -1, or one outside minSelfPosDist..maxSelfPosDist, gives -8234 for both eyes
     * when below minSelfPosDist and -8235 otherwise; -1 gives -8234 whenever minSelfPosDist is
     * above -1. An eye with imType -1 gets -8202.
     */
    public void I_UFNS(int leftCaptureDist, int selectResult, IrisImageInfo leftImageInfo, IrisImageInfo rightImageInfo) {
        int leftQEResult = 0;
        int rightQEResult = 0;

        if(leftCaptureDist == -1 || leftCaptureDist < minSelfPosDist || leftCaptureDist > maxSelfPosDist){
            // The selectResult passed in is replaced by -1 here before it is stored.
            selectResult = -1;
            if (leftCaptureDist < minSelfPosDist) {
                leftQEResult = -8234;
                rightQEResult = -8234;
            } else {
                leftQEResult = -8235;
                rightQEResult = -8235;
            }
        } else {
            if(leftImageInfo.imType == -1) {
                leftQEResult = -8202;
            } else {
                // Otherwise each eye's quality code is irisInfoUnkonwn[12], or -8202 when that eye
                // has no image.
                leftQEResult = leftImageInfo.irisInfoUnkonwn[12];
            }

            if(rightImageInfo.imType == -1) {
                rightQEResult = -8202;
            } else {
                rightQEResult = rightImageInfo.irisInfoUnkonwn[12];
            }
        }


        // detectEye copies these into reservedInfo[41..43] on its next frame.
        imageInfo.leftQEResult = leftQEResult;
        imageInfo.rightQEResult = rightQEResult;
        imageInfo.selectResult = selectResult;
    }

    /**
     * Face results from -8720 to -8717 inclusive set 0x100000 in the current slot. That bit adds 3
     * to delayFrameCount in IUSS8VI and counts twice with weight 3 in the UI vote.
     */
    public void IKALG_UpdateLDEngineStatus8FE(int face_results) {
        int frameIndex = visStatus.frameIndex;
        if (face_results >= -8720 && face_results <= -8717) {
            visStatus.eyeStatus[frameIndex] |= 0x100000;
        }
    }

    /**
     * Either eye's quality code can set a bit: -8707 sets 0x10000 and 0x1000000, -8705 sets
     * 0x10000 and 0x800000, and -8713 to -8716 set 0x100000. The 0x800000 and 0x1000000 bits later
     * make IUSS8VI return -2179.
     */
    public void IKALG_UpdateLDEngineStatus8IS(IrisImageInfo leftImageInfo, IrisImageInfo rightImageInfo) {
        int frameIndex = visStatus.frameIndex;
        int leftQEResult = leftImageInfo.irisInfoUnkonwn[12];
        int rightQEResult = rightImageInfo.irisInfoUnkonwn[12];
        if(leftQEResult != 0 || rightQEResult != 0){
            if(leftQEResult == -8707 || rightQEResult == -8707){
                visStatus.eyeStatus[frameIndex] |= 0x10000;
                visStatus.eyeStatus[frameIndex] |= 0x1000000;
            }
            if(leftQEResult == -8705 || rightQEResult == -8705) {
                visStatus.eyeStatus[frameIndex] |= 0x10000;
                visStatus.eyeStatus[frameIndex] |= 0x800000;
            }
            if(leftQEResult == -8713 || rightQEResult == -8713 ||
                    leftQEResult == -8714 || rightQEResult == -8714 ||
                    leftQEResult == -8715 || rightQEResult == -8715 ||
                    leftQEResult == -8716 || rightQEResult == -8716){
                visStatus.eyeStatus[frameIndex] |= 0x100000;
            }
        }
    }

    /**
     * dE[0] is an out-parameter. If estimation fails it falls back to the raw distance, and -1 is
     * not flagged as too close. finalDist always takes the final value.
     */
    public void IKALG_UpdateDistStatus8IDIS(int[] bd, int[] d, int[] dE) {
        int result;
        dE[0] = -1;

        // Passes this frame's distance, streamInf[42] and [43], and the first elements of bd and d
        // to the native estimator.
        result = irIrisEyeDetection.IKIRGetDistEstimation(deviceTypeCode, dr.captureDistance, dr.streamInf[42],
                dr.streamInf[43], bd[0], d[0], dE);

        if(result != 0){
            dE[0] = dr.captureDistance;
        }
        int frameIndex = visStatus.frameIndex;
        // Example: with limits 20..50, an estimate of 15 sets bit 4, 60 sets bit 8, and 30 or -1
        // sets neither.
        if(dE[0] < minSelfPosDist && dE[0] != -1){
            visStatus.eyeStatus[frameIndex] |= 4;
        } else if(dE[0] > maxSelfPosDist){
            visStatus.eyeStatus[frameIndex] |= 8;
        }

        visStatus.finalDist = dE[0];
        Log.d("iris_info_d", "DnSmpDetect IKALG_UpdateDistStatus8IDIS curDist:" + dE[0]  + ", result:" + result );
    }

    public void IKALG_UpdateEyeStatus8IS(IrisImageInfo irisImageInfo) {
        int t1;
        // An eye with no image adds nothing to the slot.
        if(irisImageInfo.imType == -1){
            return;
        }
        int frameIndex = visStatus.frameIndex;
        // Low visibility sets 0x400. In workMode 1 that means percentVisible 1..44 or
        // irisInfoUnkonwn[30] 1..15; in workMode 0 it means 1..54 or 1..17. Zero values never
        // trigger it.
        if(workMode == 1){
            if ((irisImageInfo.percentVisible < 45 && irisImageInfo.percentVisible > 0) || (irisImageInfo.irisInfoUnkonwn[30] < 16 && irisImageInfo.irisInfoUnkonwn[30] > 0)) {
                visStatus.eyeStatus[frameIndex] |= 0x400;
            }
        }else if(workMode == 0){
            if ((irisImageInfo.percentVisible < 55 && irisImageInfo.percentVisible > 0) || (irisImageInfo.irisInfoUnkonwn[30] < 18 && irisImageInfo.irisInfoUnkonwn[30] > 0)) {
                visStatus.eyeStatus[frameIndex] |= 0x400;
            }
        }

        int start = irisImageInfo.irisInfoUnkonwn[33];
        int end = irisImageInfo.irisInfoUnkonwn[38];

        // With quality 0, workMode 1 and start 1, it clears irisInfoUnkonwn[33] in the caller's
        // object, sets 0x80000 and the side bit for end 1 or 2. Because start is then 0, the next
        // block adds nothing more.
        if ((t1 = irisImageInfo.irisInfoUnkonwn[12]) == 0 && workMode == 1 && start == 1) {
                irisImageInfo.irisInfoUnkonwn[33] = 0;
                start = irisImageInfo.irisInfoUnkonwn[33];
                visStatus.eyeStatus[frameIndex] |= 0x80000;
                if(end == 1){
                    visStatus.eyeStatus[frameIndex] |= 0x2000000;
                } else if(end == 2){
                    visStatus.eyeStatus[frameIndex] |= 0x4000000;
                }
        }
        if(start == 1){
            if(end == 1){
                visStatus.eyeStatus[frameIndex] |= 0x2000000;
            } else if(end == 2){
                visStatus.eyeStatus[frameIndex] |= 0x4000000;
            }
        }

        // Maps quality codes to slot bits. Some of these bits (4, 8, 0x400) are the same ones
        // detectEye and the distance update set, so they add to the same votes.
        if (t1 == -8191) {
            visStatus.eyeStatus[frameIndex] |= 0x1000;
        }
        if (t1 == -8192) {
            visStatus.eyeStatus[frameIndex] |= 0x2000;
        }
        if (t1 == -8103) {
            visStatus.eyeStatus[frameIndex] |= 0x200;
        }
        if (t1 == -8104) {
            visStatus.eyeStatus[frameIndex] |= 0x100;
        }
        if (t1 == -8181) {
            visStatus.eyeStatus[frameIndex] |= 0x400;
        }
        if (t1 == -8106) {
            visStatus.eyeStatus[frameIndex] |= 0x400;
        }
        if (t1 == -8116) {
            visStatus.eyeStatus[frameIndex] |= 8;
        }
        if (t1 == -8119) {
            visStatus.eyeStatus[frameIndex] |= 4;
        }

    }

    /**
     * Returns -2179 when the current slot has any of the bits 0x40000, 0x100000 or
     * 0x200000-0x1000000. Otherwise it returns -2178 while blinkState is 1, -2180 while
     * delayFrameCount is still decaying, and 0 after that. delayFrameCount is capped at 30, drops
     * by one per clean frame, and is zeroed after 10 clean frames in a row. Example: one 0x40000
     * frame sets delayFrameCount to 5; the next four clean calls return -2180 and the fifth returns
     * 0.
     */
    public int IUSS8VI() {
        int z1 = 0;
        int[] eyeStatus = visStatus.eyeStatus;
        int t1 = eyeStatus[visStatus.frameIndex];

        // Each flagged condition adds to delayFrameCount, bumps its own counters and restarts the
        // clean-frame run.
        if ((t1 & 0x40000) != 0)
        {
            visStatus.delayFrameCount +=5;
            visStatus.uan += 1;
            visStatus.stableFrameCount = 0;
            z1 = 1;
        }
        if ((t1 & 0x100000) != 0)
        {
            visStatus.delayFrameCount +=3;
            visStatus.stableFrameCount = 0;
            z1 = 1;
        }

        if ((t1 & 0x200000) != 0)
        {
            visStatus.delayFrameCount +=2;
            visStatus.aml =  visStatus.aml + 1;
            visStatus.am =  visStatus.am + 1;
            visStatus.stableFrameCount = 0;
            z1 = 1;
        }
        if ((t1 & 0x400000) != 0)
        {
            visStatus.delayFrameCount +=3;
            visStatus.anf =  visStatus.anf + 1;
            visStatus.am =  visStatus.am+1;
            visStatus.stableFrameCount = 0;
            z1 = 1;
        }

        if ((t1 & 0x800000) != 0)
        {
            visStatus.delayFrameCount +=3;
            visStatus.anl = visStatus.anl + 1;
            visStatus.am =  visStatus.am +1;
            visStatus.stableFrameCount = 0;
            z1 = 1;
        }
        if ((t1 & 0x1000000) != 0)
        {
            visStatus.delayFrameCount +=3;
            visStatus.ans =visStatus.ans + 1;
            visStatus.am = visStatus.am + 1;
            visStatus.stableFrameCount = 0;
            z1 = 1;
        }

        // Example: seven 0x40000 frames in a row would reach 35, which is capped to 30.
        if (visStatus.delayFrameCount > 30) {
            visStatus.delayFrameCount = 30;
        }

        if (z1 == 0)
        {
            // Only frames with none of these bits count down the delay and extend the clean run.
            if (visStatus.delayFrameCount > 0) {
                --visStatus.delayFrameCount;
            }
            ++visStatus.stableFrameCount;
            if (visStatus.stableFrameCount >= 10) {
                visStatus.stableFrameCount = 0;
                visStatus.delayFrameCount = 0;
            }

            if (visStatus.blinkState == 1)
            {
                return -2178;

            }
            else if (visStatus.delayFrameCount > 0)
            {
                return -2180;
            }
            return 0;
        }

        return -2179;
    }

    /**
     * -8502 and -8503 set 0x400, any other negative result sets 1, and a non-negative result
     * leaves the slot unchanged.
     */
    public void IKALG_UpdateEyeStatus8FE(int detectResult) {
        int frameIndex = visStatus.frameIndex;
        if (detectResult == -8502 ||
                detectResult == -8503) {
            visStatus.eyeStatus[frameIndex] |= 0x400;
        } else {
            if(detectResult < 0){
                visStatus.eyeStatus[frameIndex] |= 1;
            } else {
                visStatus.eyeStatus[frameIndex] |= visStatus.eyeStatus [frameIndex];
            }
        }

        // -8116 and -8119 also set bit 1, because they are negative, in addition to 8 or 4.
        if (detectResult == -8116) {
            visStatus.eyeStatus[frameIndex] |= 8;
        }
        if (detectResult == -8119) {
            visStatus.eyeStatus[frameIndex] |= 4;
        }
    }
}
