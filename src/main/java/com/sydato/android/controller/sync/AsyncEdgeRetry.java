/*
 * Delays a restart of an AsyncEdge sync task: retry posts a runnable to the main thread's handler,
 * and when the delay has passed the runnable starts the same task object again.
 */
package com.sydato.android.controller.sync;

import android.content.Context;
import android.os.Handler;

/**
 * Starts a sync task again after a delay, on the main looper as AsyncTasks must be started.
 */
public class AsyncEdgeRetry {

    private final Handler handler;

    private final AsyncEdge<?, ?>.SyncTask task;

    private final long delay;

    public AsyncEdgeRetry(Context context, AsyncEdge<?, ?>.SyncTask task, long delay) {
        // Bound to the main looper whatever thread builds it, so the restart always runs on the
        // main thread.
        this.handler = new Handler(context.getMainLooper());
        this.task = task;
        this.delay = delay;
    }

    public void retry() {
        // Each retry call posts its own runnable; calling it twice starts the task twice.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs the same task object each time, not a new copy.
                task.executeParallel();
            }
        }, delay);
    }

}
