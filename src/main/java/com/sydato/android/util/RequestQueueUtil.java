/*
 * Lets a worker thread run code on a Runner's callback thread and block until it finishes, using a
 * latch with a count of one.
 */
package com.sydato.android.util;

import android.os.Looper;

import com.sydato.android.network.requestqueue.Runner;

import java.util.concurrent.CountDownLatch;

/**
 * Blocking hand-off to a request queue's callback thread.
 */
public class RequestQueueUtil {

    /**
     * Runs runnable on the runner's callback thread and waits for it to finish. On the main
     * thread (the callback thread of the default runner) it runs at once, since waiting there for
     * a posted runnable would never end.
     */
    public static void waitForRunnableOnCallbackThread(final Runnable runnable, Runner runner) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        runner.runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                // The finally block counts down even when the runnable throws, so the waiting
                // thread is never left blocked; the exception itself stays on the callback thread.
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early without knowing whether the runnable ran; the
            // interrupt flag is restored for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
