/*
 * Each method writes 1 or 0 as text to a device node through FileUtil. A missing node or a refused
 * write is therefore only logged. The flash node's path is chosen by the caller.
 */
package com.drarovex.scanner.hardware;

import com.drarovex.irisalgo.util.FileUtil;

/**
 * Switches the infrared LED and the flash mode through the device's control nodes.
 */
public class LedControl {
    private static final String INFRARED_LED_PATH = "/sys/class/leds/infrared/brightness";

    public static void setInfraredLedOn() {
        FileUtil.writeIntParamToFile(1, INFRARED_LED_PATH);
    }

    public static void setInfraredLedOff() {
        FileUtil.writeIntParamToFile(0, INFRARED_LED_PATH);
    }

    public static void openFlashMode(String path) {
        FileUtil.writeIntParamToFile(1, path);
    }

    public static void closeFlashMode(String path) {
        FileUtil.writeIntParamToFile(0, path);
    }
}
