/*
 * A fixed-size thread pool whose workers check a pause flag before each task. pause() and resume()
 * flip the flag under one lock. A worker about to start a task waits on the condition while the
 * pool is paused. Tasks already running therefore finish, and queued tasks stay queued until
 * resume() or shutdown().
 */
package com.calroto.common.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread pool whose workers hold back queued work while paused; resume() lets them go on.
 * Threads are named after the executor and time out after the keep-alive time.
 */
public abstract class PausableExecutor extends ThreadPoolExecutor {
    private final ReentrantLock pauseLock = new ReentrantLock();
    private final Condition unpaused = pauseLock.newCondition();
    private boolean paused;

    protected PausableExecutor(final String name, int threads, long keepAlive, TimeUnit unit) {
        // Core and maximum size are equal and the queue is unbounded, so the pool never grows past
        // threads. Threads are named with the given name plus a counter, such as LayerClient-1.
        super(threads, threads, keepAlive, unit, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + "-" + count.incrementAndGet());
            }
        });
        // Lets even core threads end after keepAlive of idleness, so an unused pool holds no
        // threads.
        allowCoreThreadTimeOut(true);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // Waits while paused; a shutdown ends the wait so the remaining tasks can drain.
        pauseLock.lock();
        try {
            while (paused && !isShutdown()) unpaused.await();
        } catch (InterruptedException ie) {
            // The interrupt is restored on the worker, and the task then runs even if the pool is
            // still paused.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    @Override
    public void shutdown() {
        super.shutdown();
        pauseLock.lock();
        try {
            // Wakes workers parked in beforeExecute; the isShutdown() check then lets them go on.
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }

    public void pause() {
        pauseLock.lock();
        try {
            paused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    public void resume() {
        pauseLock.lock();
        try {
            paused = false;
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }

    public boolean isPaused() {
        pauseLock.lock();
        try {
            return paused;
        } finally {
            pauseLock.unlock();
        }
    }
}
