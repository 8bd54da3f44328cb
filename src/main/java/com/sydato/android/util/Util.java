/*
 * Static helpers that share no state except the do-once flags kept in shared preferences. They
 * cover parsing ids, joining values, handing bundles from an activity to a fragment, checks for
 * device features and services, file and folder work, touch-area growth, and reading the GL
 * texture limit.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.TouchDelegate;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.util.Locale;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Assorted small helpers shared by many screens.
 */
public class Util {
    /** Texture size every GL ES 2 device supports; used when the real limit cannot be read. */
    private static final int MIN_TEXTURE_SIZE = 2048;
    /**
     * Namespaces do-once keys in preferences, so key "tour" is stored as "do_once_tour".
     */
    private static final String DO_ONCE_PREFIX = "do_once_";

    public static String joinCollection(String separator, Iterable<?> items) {
        StringBuilder joined = new StringBuilder();
        for (Object item : items) {
            // The separator goes only between items: [1, 2, 3] with ", " gives "1, 2, 3", and no
            // items give "".
            if (joined.length() > 0) joined.append(separator);
            joined.append(item);
        }
        return joined.toString();
    }

    /** -1 when the text is not a non-negative integer. */
    public static int parseId(String id) {
        long value = parseIdLong(id);
        // Values that fit a long but not an int also give -1: "3000000000" gives -1 rather than a
        // wrapped negative number.
        return value > Integer.MAX_VALUE ? -1 : (int) value;
    }

    /** -1 when the text is not a non-negative integer. */
    public static long parseIdLong(String id) {
        try {
            // Trims first, so " 42 " gives 42; "-5" parses but returns -1, and a null id is caught
            // as a NullPointerException.
            long value = Long.parseLong(id.trim());
            return value < 0 ? -1 : value;
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    public static boolean intersects(long[] a, long[] b) {
        // Compares every pair, so it takes a times b steps; an empty array on either side gives
        // false.
        for (long x : a) {
            for (long y : b) {
                if (x == y) return true;
            }
        }
        return false;
    }

    public static Set<String> getQueryParameterNames(Uri uri) {
        return uri.getQueryParameterNames();
    }

    /** True only on the first call for key, ever; the key is then remembered in preferences. */
    public static boolean doOnce(String key, Context context) {
        String prefKey = DO_ONCE_PREFIX + key;
        // Once the flag is stored as true, every later call returns false here.
        if (SharedPreferencesUtil.getBooleanPreference(context, prefKey)) {
            return false;
        }
        SharedPreferencesUtil.setPreference(context, prefKey, true, SharedPreferencesUtil.PREF_TYPE.BOOLEAN);
        return true;
    }

    /** Hands the activity's intent extras to the fragment as its arguments. */
    public static void transferExtras(Activity activity, Fragment fragment) {
        Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        // Copies the extras, so changes to the fragment's arguments leave the intent untouched;
        // with no extras the fragment gets an empty bundle, never null.
        fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            // Any runtime failure of the availability check counts as unavailable.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Whether the Google Maps add-on library is on this device. */
    public static boolean hasGoogleMaps() {
        try {
            // Looks the class up by name, so this check runs even on devices without the library.
            Class.forName("com.google.android.maps.MapActivity");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static String getGmapsUrl(String locationName, float lat, float lon) {
        // For example, 52.5, 13.4 and "Hall" give the query "52.500000,13.400000 (Hall)", which is
        // URL-encoded after "q=".
        String query = String.format(Locale.US, "%f,%f", lat, lon);
        if (locationName != null && locationName.length() > 0) {
            query += " (" + locationName + ")";
        }
        return "https://maps.google.com/maps?q=" + Uri.encode(query);
    }

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isExternalStorageWritable() {
        // Only the mounted state counts; storage mounted read-only returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether the file decodes as a bitmap. */
    public static boolean isImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header: the bounds are filled in, but no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A file that does not decode leaves no positive size, so the result is false.
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** Deletes the folder and everything in it. */
    public static boolean deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        // listFiles gives null for a path that is not a folder or cannot be read; then only the
        // delete of the path itself is tried.
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Child delete results are ignored; the return value reports only whether the
                    // folder itself was deleted, which fails if anything is left inside.
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return directory.delete();
    }

    public static int resourceIdGenerator(Context context) {
        return View.generateViewId();
    }

    /** Grows the view's touch area by extra pixels on each side, through its parent. */
    public static void increaseTouchableArea(final View view, final int extra) {
        final View parent = (View) view.getParent();
        // A view with no parent is left unchanged.
        if (parent == null) return;
        // Posted so the hit rectangle is read after the parent's pending layout has run.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                view.getHitRect(area);
                // A negative inset grows the rectangle: a 40 by 40 hit area with extra 10 becomes
                // 60 by 60.
                area.inset(-extra, -extra);
                // A parent holds one touch delegate, so a call for another child of the same
                // parent replaces this one.
                parent.setTouchDelegate(new TouchDelegate(area, view));
            }
        });
    }

    /**
     * The largest texture side the device's GL can take, read from the EGL configs' pbuffer
     * limit; at least 2048.
     */
    public static int getMaxTextureSize(Context context) {
        int max = 0;
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            int[] count = new int[1];
            // The first call, with a null array, only counts the configs; the second call fills
            // the array.
            egl.eglGetConfigs(display, null, 0, count);
            EGLConfig[] configs = new EGLConfig[count[0]];
            egl.eglGetConfigs(display, configs, count[0], count);
            int[] size = new int[1];
            for (int i = 0; i < count[0]; i++) {
                // The largest pbuffer width over all configs stands in for the texture limit.
                egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, size);
                max = Math.max(max, size[0]);
            }
            egl.eglTerminate(display);
        } catch (RuntimeException | LinkageError e) {
            // no EGL on this host
        }
        // This is also the result when EGL is unavailable or reports less than 2048.
        return Math.max(max, MIN_TEXTURE_SIZE);
    }
}
