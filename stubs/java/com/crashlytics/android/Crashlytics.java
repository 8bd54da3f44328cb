// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), the crash reporting service; not served here.
package com.crashlytics.android;

import android.util.Log;

/**
 * Writes keys, messages and logged exceptions to the log once Fabric.with has started an enabled
 * instance; before that, and when disabled, the calls are dropped as the service drops them.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static volatile Crashlytics started;

    private final boolean disabled;

    private Crashlytics(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Called by Fabric.with.
     */
    public static void start(Crashlytics kit) {
        started = kit;
    }

    private static boolean active() {
        Crashlytics kit = started;
        return kit != null && !kit.disabled;
    }

    public static void log(String message) {
        if (active()) {
            // Goes to logcat at info level; the real Crashlytics.log(String) only adds the message
            // to the next crash report and prints nothing.
            Log.i(TAG, message);
        }
    }

    public static void logException(Throwable throwable) {
        if (active()) {
            Log.w(TAG, "logged exception", throwable);
        }
    }

    public static void setString(String key, String value) {
        if (active()) {
            Log.i(TAG, key + " = " + value);
        }
    }

    public static void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public static void setLong(String key, long value) {
        setString(key, String.valueOf(value));
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(disabled);
        }
    }
}
