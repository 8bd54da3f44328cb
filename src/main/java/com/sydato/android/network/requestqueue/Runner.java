/*
 * Implementations choose how each runnable is dispatched; nothing here says whether either method
 * blocks or runs at once.
 */
package com.sydato.android.network.requestqueue;

/**
 * The two threads a RequestQueue uses: a worker thread for execute and a callback thread for
 * everything the request shows.
 */
public interface Runner {

    void runOnWorkerThread(Runnable runnable);

    void runOnCallbackThread(Runnable runnable);
}
