/*
 * Tells from the Android build's manufacturer and brand strings whether the device is a
 * BlackBerry.
 */
package com.sydato.android.controller;

import android.os.Build;

public class DevicePlatform {

    /** True on BlackBerry devices running Android apps (maker "BlackBerry" or "RIM"). */
    public static boolean isBlackBerry() {
        // Both fields are joined and lowercased, so one check matches either field in any letter
        // case.
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        return maker.contains("blackberry") || maker.contains("research in motion") || "rim".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
