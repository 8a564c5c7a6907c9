/*
 * Lazy singleton. The first getInstance call initialises the recognition library with the current
 * device's type and copies the device's single-eye flag into Config. Later calls return the same
 * instance without initialising again, and synchronized keeps two threads from initialising twice.
 */
package com.drarovex.ia.device;

import com.drarovex.irisalgo.util.Config;
import com.drarovex.irisalgo.util.EnumDeviceType;

import drarovex.algo.algorithm.irIrisRecognition;

/**
 * Initialises the algorithm library once for the current device.
 */
public class DeviceInit {
    private static DeviceInit instance;

    private DeviceInit() {
        EnumDeviceType device = EnumDeviceType.getCurrentDevice();
        irIrisRecognition.IKIRInit(device.getDeviceType(), new byte[20]);
        Config.DEVICE_SINGLE_EYE = device.isSingleEyeDevice();
    }

    public static synchronized DeviceInit getInstance() {
        if (instance == null) {
            instance = new DeviceInit();
        }
        return instance;
    }
}
