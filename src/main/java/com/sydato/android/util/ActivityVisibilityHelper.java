/*
 * Expects checkActivityPausing to be called from each screen's pause and checkActivityResuming
 * from each resume. Only the last paused screen is remembered, and only weakly.
 */
package com.sydato.android.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Tells which screen replaces which: when a screen resumes, the one paused before it is reported
 * as gone to the background (if it is another screen) and the resumed one as come to the
 * foreground from it.
 */
public class ActivityVisibilityHelper {

    public interface ActivityVisibilityCallback {
        void onActivityForeground(Activity activity, Activity fromActivity);

        void onActivityBackground(Activity activity, Activity toActivity);
    }

    private final ActivityVisibilityCallback callback;
    /**
     * A weak reference, so a paused activity is not kept alive; once it is collected, it reads as
     * null.
     */
    private WeakReference<Activity> lastPaused = new WeakReference<Activity>(null);

    public ActivityVisibilityHelper(ActivityVisibilityCallback callback) {
        this.callback = callback;
    }

    public void checkActivityResuming(Activity activity) {
        Activity previous = lastPaused.get();
        if (previous != null && previous != activity) {
            callback.onActivityBackground(previous, activity);
        }
        // The foreground is always reported. fromActivity is null on the first resume, and it is
        // the activity itself when the same screen resumes. lastPaused is never cleared, so
        // repeated resumes see the same previous screen.
        callback.onActivityForeground(activity, previous);
    }

    public void checkActivityPausing(Activity activity) {
        lastPaused = new WeakReference<Activity>(activity);
    }
}
