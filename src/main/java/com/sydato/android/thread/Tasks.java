/*
 * Sends work to a shared thread pool and posts its result back to the main looper. Delivery is
 * skipped when the target object has been garbage-collected in the meantime.
 */
package com.sydato.android.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link Task}s off the main thread. The object (usually a view) is held weakly, so a task
 * outliving its screen neither leaks it nor acts on it; a task that throws gets no action.
 */
public class Tasks {
    private static final String TAG = "Tasks";
    /**
     * A cached pool starts a new thread when none is idle, so several tasks submitted together run
     * in parallel rather than queueing.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so action() always runs on the main thread, whichever thread
     * called executeTask.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <OBJECT, DATA> void executeTask(OBJECT object, final Task<OBJECT, DATA> task) {
        // The runnables capture only the weak reference and never the object itself, so a running
        // task does not keep the object alive.
        final WeakReference<OBJECT> reference = new WeakReference<OBJECT>(object);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final DATA result;
                try {
                    result = task.task();
                } catch (RuntimeException e) {
                    Log.w(TAG, "Task failed", e);
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        OBJECT target = reference.get();
                        // The reference is null when the object was collected while the task ran,
                        // and the result is then dropped.
                        if (target != null) {
                            task.action(target, result);
                        }
                    }
                });
            }
        });
    }
}
