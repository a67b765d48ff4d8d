/*
 * Judges whether the device is an emulator by matching fixed prefixes and substrings against
 * static Build fields; the context argument is never read.
 */
package com.sdk.leoapplication.util;

import android.content.Context;
import android.os.Build;

public class EmulatorUtils {

    /**
     * 根据 Build 信息判断是否运行在模拟器上
     */
    public static boolean isEmulator(Context context) {
        // The checks are ORed, so one match anywhere returns true; only the BRAND and DEVICE
        // prefixes must both match.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
