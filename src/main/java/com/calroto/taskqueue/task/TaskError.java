/*
 * Wraps a failure together with the task and the input it was running on, so whoever catches it
 * can tell exactly which work item failed.
 */
package com.calroto.taskqueue.task;

/** Why a task failed: the task, the input it failed on, and the cause. */
public class TaskError extends Exception {
    private final Task task;
    private final Object input;

    public TaskError(Task task, Object input, String message, Throwable cause) {
        super(message, cause);
        this.task = task;
        this.input = input;
    }

    public Task getTask() {
        return task;
    }

    public Object getInput() {
        return input;
    }
}
