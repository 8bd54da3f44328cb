/*
 * Implemented by the Application object itself; TrackableActivityObserver casts the application to
 * this type once the instanceof check passes.
 */
package com.sydato.android.app;

import android.app.Activity;

/**
 * Resume and pause of every screen, reported to the application by
 * {@link TrackableActivityObserver}.
 */
public interface ActivityLifecycleCallbacksCompat {

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
