/*
 * Fixed-size thread pool for Task objects and plain runnables.
 */
package com.calroto.taskqueue.executor;

import com.calroto.taskqueue.task.Task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs tasks and plain runnables; cancelAll drops what waits and cancels queued tasks. */
public class TaskExecutor extends ThreadPoolExecutor {
    public TaskExecutor(int threads, long keepAlive, TimeUnit unit, ThreadFactory threadFactory) {
        // Core and max sizes match and the queue is unbounded, so extra work waits rather than
        // spawning threads.
        super(threads, threads, keepAlive, unit, new LinkedBlockingQueue<Runnable>(), threadFactory);
        // keepAlive must be above zero, or this call throws IllegalArgumentException.
        allowCoreThreadTimeOut(true);
    }

    public void cancelAll() {
        // Works on a snapshot of the queue; tasks already running are not touched.
        for (Runnable r : getQueue().toArray(new Runnable[0])) {
            if (r instanceof Task) ((Task) r).cancel();
            getQueue().remove(r);
        }
    }
}
