/*
 * Queues runnables onto a handler bound to the main looper, so post returns at once and the work
 * runs later, in posting order.
 */
package com.calroto.sdk.internal;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the app's main thread, where listeners are called. */
public class MainThreadRunner {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
