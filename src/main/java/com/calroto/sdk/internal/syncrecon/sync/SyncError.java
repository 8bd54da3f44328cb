/*
 * Extends Error, not Exception, so it is unchecked and passes through catch (Exception) blocks;
 * the task field stays fixed after construction.
 */
package com.calroto.sdk.internal.syncrecon.sync;

import com.calroto.taskqueue.task.Task;

/** A failure during a sync, with the task it happened in (null outside a task) and its cause. */
public class SyncError extends Error {
    private final Task task;

    public SyncError(Task task, Throwable cause, String message) {
        super(message, cause);
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
