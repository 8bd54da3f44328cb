/*
 * run drives the state machine around the subclass's perform, and setState notifies the single
 * listener on whatever thread makes the change.
 */
package com.calroto.taskqueue.task;

/**
 * A unit of work run by a TaskExecutor. Its state moves READY -> RUNNING -> COMPLETE or FAILED
 * (or CANCELLED); each change is told to the task's listener.
 */
public abstract class Task implements Runnable {
    public static final int STATE_READY = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_COMPLETE = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_CANCELLED = 5;

    public interface StateListener {
        void onTaskStateChanged(Task task, int newState);
    }

    private volatile int state = STATE_READY;
    private volatile StateListener listener;

    public final int getState() {
        return state;
    }

    public final void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    public final void cancel() {
        // Only READY or RUNNING tasks can be cancelled; a finished task keeps its state.
        if (state == STATE_READY || state == STATE_RUNNING) setState(STATE_CANCELLED);
    }

    protected final void setState(int newState) {
        state = newState;
        // Read once into a local so a concurrent setStateListener cannot swap it between the null
        // check and the call.
        StateListener l = listener;
        if (l != null) l.onTaskStateChanged(this, newState);
    }

    @Override
    public final void run() {
        // A task runs once: a second run, or a run after cancel, returns at once.
        if (state != STATE_READY) return;
        setState(STATE_RUNNING);
        boolean ok = perform();
        // A cancel during perform wins: the CANCELLED state is not overwritten.
        if (state == STATE_CANCELLED) return;
        setState(ok ? STATE_COMPLETE : STATE_FAILED);
    }

    /** Does the work; false when it failed. */
    protected abstract boolean perform();
}
