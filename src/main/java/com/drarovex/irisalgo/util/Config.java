/*
 * Mutable static flags read by other classes. A change only affects code that reads the flag after
 * the change is made.
 */
package com.drarovex.irisalgo.util;

/**
 * Settings the app may change before it creates IrisScanController.
 */
public class Config {
    /** Read USB cameras directly instead of through UVC. */
    public static boolean DEVICE_RAW_USBCAMERA = false;
    /** Set by DeviceInit from the current device. */
    public static boolean DEVICE_SINGLE_EYE = false;
    public static int MOBILETYPE = 0;
}
