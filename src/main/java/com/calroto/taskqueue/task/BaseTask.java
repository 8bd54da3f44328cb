/*
 * Adapts a typed execute(input) call to Task's boolean perform.
 */
package com.calroto.taskqueue.task;

/**
 * Task with an input and a result: execute(input) gives the result; it fails when execute throws
 * or records an error with setError.
 */
public abstract class BaseTask<I, O> extends Task {
    private final I input;
    private volatile O result;
    private volatile TaskError error;

    protected BaseTask(I input) {
        this.input = input;
    }

    protected abstract O execute(I input) throws Exception;

    @Override
    protected final boolean perform() {
        // Cleared first so an error from an earlier run does not fail this one.
        error = null;
        try {
            // If execute calls setError and then returns normally, the run still fails, since
            // perform checks error afterwards; result keeps its earlier value when execute throws.
            result = execute(input);
        } catch (Exception e) {
            error = new TaskError(this, input, e.getMessage(), e);
        }
        return error == null;
    }

    protected final void setError(TaskError error) {
        this.error = error;
    }

    public final TaskError getError() {
        return error;
    }

    public final O getResult() {
        return result;
    }

    public final Task asTask() {
        return this;
    }
}
