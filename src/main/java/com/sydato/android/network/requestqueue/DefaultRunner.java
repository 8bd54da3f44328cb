/*
 * Gives the request queue its two threads. runOnWorkerThread submits to one worker, so requests
 * run strictly one at a time in submission order. runOnCallbackThread posts to the main looper.
 */
package com.sydato.android.network.requestqueue;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests one after another on a single worker thread and callbacks on the main thread.
 */
public class DefaultRunner implements Runner {
    private final Handler callbackHandler = new Handler(Looper.getMainLooper());
    /**
     * A daemon thread, so the idle worker does not keep the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RequestQueue");
            thread.setDaemon(true);
            return thread;
        }
    });

    @Override
    public void runOnWorkerThread(Runnable runnable) {
        worker.execute(runnable);
    }

    @Override
    public void runOnCallbackThread(Runnable runnable) {
        callbackHandler.post(runnable);
    }
}
