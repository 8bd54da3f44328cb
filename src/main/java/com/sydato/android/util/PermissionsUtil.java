/*
 * Checks and requests runtime permissions for the camera, location and external storage, and opens
 * the app's system settings page. Each show method requests a permission only when its check
 * fails. The result arrives later in the activity's onRequestPermissionsResult with the matching
 * request code, where requestedPermissionGranted reads the outcome. displayPermissionScreen leads
 * the user to grant permissions in system settings.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsUtil {

    /**
     * The three request codes differ, so a results callback can tell which request it answers.
     */
    public static final int REQUEST_CODE_CAMERA = 10;
    public static final int REQUEST_CODE_LOCATION = 20;
    public static final int READ_CODE_EXTERNAL_STORAGE = 30;

    /**
     * True only for a non-null intent whose action is the image-capture action.
     */
    public static boolean isUseCameraRequest(Intent intent) {
        return intent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showCameraRequest(Activity activity) {

        boolean hasCameraPermission = PermissionsUtil.hasCameraPermission(activity);

        if (!hasCameraPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    public static boolean hasLocationPermission(Context context) {
        boolean grantedFinePerm = ContextCompat.checkSelfPermission(context,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean grantedCoarsePerm = ContextCompat.checkSelfPermission(context,android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Both fine and coarse location must be granted; coarse alone counts as no permission.
        return grantedFinePerm && grantedCoarsePerm;
    }

    public static void showLocationRequest(Activity activity) {

        boolean hasLocationPermission = PermissionsUtil.hasLocationPermission(activity);

        if (!hasLocationPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
            }, REQUEST_CODE_LOCATION);
        }
    }

    public static boolean hasReadStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showReadExternalStoragePermission(Activity activity) {

        boolean hasReadStoragePermission = PermissionsUtil.hasReadStoragePermission(activity);

        if (!hasReadStoragePermission) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, READ_CODE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Only the first result is read, and for the location request that is fine location because it
     * is listed first. An empty array, as delivered when the request is interrupted, gives false.
     */
    public static boolean requestedPermissionGranted(int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static void displayPermissionScreen(Context context) {

        Intent appInfoIntent = new Intent();
        appInfoIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appInfoIntent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a non-activity context start the screen. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the screen out of the back stack and the recent-apps list once
        // the user leaves it.
        appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(appInfoIntent);
    }
}
