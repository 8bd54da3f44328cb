/*
 * Keeps one foreground flag across all the app's screens. A resume reports foreground at once and
 * cancels any pending check. A pause schedules a delayed check on the main looper, which reports
 * background only if no resume cancels it first.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells when the app's screens come to the foreground and when they all leave it. A pause counts
 * as going to the background only when no screen resumes within the checking delay, so moving
 * from one screen to the next is not reported.
 */
public class ScreenVisibilityHelper {

    public interface ScreenVisibilityCallback {
        void onScreenForeground(Activity activity);

        void onScreenBackground(Activity activity);
    }

    private static final long CHECKING_DELAY = 500;

    private final ScreenVisibilityCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean foreground = false;
    /**
     * The one delayed background check, or null; keeping it lets a later resume or pause remove
     * it.
     */
    private Runnable pendingCheck;

    public ScreenVisibilityHelper(ScreenVisibilityCallback callback) {
        this.callback = callback;
    }

    public long getCheckingDelay() {
        return CHECKING_DELAY;
    }

    public void checkScreenResuming(Activity activity) {
        // Cancelling here hides a switch between screens, because the old screen's pause is
        // followed within 500 ms by the new screen's resume.
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
        // Only the change from background is reported, so resumes while already in the foreground
        // stay silent.
        if (!foreground) {
            foreground = true;
            callback.onScreenForeground(activity);
        }
    }

    public void checkScreenPausing(final Activity activity) {
        // Replaces any earlier pending check, so only the last pause's check, with its activity,
        // can report.
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        pendingCheck = new Runnable() {
            @Override
            public void run() {
                pendingCheck = null;
                // Runs 500 ms after the last pause and reports background with the activity that
                // paused last.
                if (foreground) {
                    foreground = false;
                    callback.onScreenBackground(activity);
                }
            }
        };
        handler.postDelayed(pendingCheck, CHECKING_DELAY);
    }
}
