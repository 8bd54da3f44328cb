/*
 * Gathers app and device facts for a diagnostics display: the version name with the build type,
 * the version code, the commit hash, the OS release with its API level, the device model, the
 * manufacturer and the screen density bucket. Each getter reads its value from the context, the
 * package info or android.os.Build when called.
 */
package com.sydato.android.model;

import android.content.Context;
import android.util.DisplayMetrics;

import com.sydato.android.R;
import com.sydato.android.controller.Build;

public class DiagnosticsModel {

    private Context context;

    public DiagnosticsModel(Context context){
        this.context = context;
    }

    private String getType() {
        String type;
        int buildType = com.sydato.android.controller.Build.getBuildType(context);
        // Build type NORMAL and any unknown value are both shown as NORMAL.
        switch (buildType) {
            case Build.NORMAL:
                type = context.getString(R.string.NORMAL);
                break;
            case Build.STANDALONE:
                type = context.getString(R.string.STANDALONE);
                break;
            case Build.ENTERPRISE:
                type = context.getString(R.string.ENTERPRISE);
                break;
            default:
                type = context.getString(R.string.NORMAL);
                break;
        }
        return type;
    }

    public String getVersionNumber() {
        // Appends the localized build type name in parentheses after the package's version name.
        return com.sydato.android.controller.Build.getPackageInfo(context).versionName + " (" + getType() + ")";
    }

    public String getVersionCode() {
        return String.valueOf(com.sydato.android.controller.Build.getPackageInfo(context).versionCode);

    }

    public String getCommitHash(){
        return com.sydato.android.controller.Build.getCommitHash(context);
    }

    public String getOsVersion() {
        // Example: release "13" on API level 33 gives "13 (33)".
        return android.os.Build.VERSION.RELEASE + " (" +android.os.Build.VERSION.SDK_INT+")";

    }

    public String getDeviceModel() {
        return android.os.Build.MODEL+" ("+android.os.Build.DEVICE+")";
    }

    public String getManufacturer(){
        return android.os.Build.MANUFACTURER;
    }

    public String getScreenDensityName() {

        int density = context.getResources().getDisplayMetrics().densityDpi;
        // Only the six standard buckets are named; any other dpi, such as 420 or 560, returns an
        // empty string.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                return "ldpi";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "hdpi";
            case DisplayMetrics.DENSITY_XHIGH:
                return "xhdpi";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "xxhdpi";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "xxxhdpi";
        }
        return "";
    }
}
