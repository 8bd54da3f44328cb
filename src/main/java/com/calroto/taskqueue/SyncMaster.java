/*
 * Base for coordinators that fan work out to a TaskExecutor. Subclasses register tasks with
 * addTasks and launch each through runTask, which attaches a shared listener. Every task state
 * change goes first to the subclass hook and then to checkDone, which settles the master's state
 * once.
 */
package com.calroto.taskqueue;

import com.calroto.taskqueue.executor.TaskExecutor;
import com.calroto.taskqueue.task.Task;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a set of tasks on an executor and follows their states; once every task has finished the
 * master completes, COMPLETE when all tasks completed, FAILED otherwise.
 */
public abstract class SyncMaster {
    private final TaskExecutor executor;
    /**
     * Copy-on-write, so checkDone can iterate while tasks are added from another thread.
     */
    private final List<Task> tasks = new CopyOnWriteArrayList<Task>();
    private volatile int state = Task.STATE_READY;
    private final Task.StateListener taskListener = new Task.StateListener() {
        @Override
        public void onTaskStateChanged(Task task, int newState) {
            SyncMaster.this.onTaskStateChanged(task, newState);
            checkDone();
        }
    };

    protected SyncMaster(TaskExecutor executor) {
        this.executor = executor;
    }

    /** Queues and runs this master's tasks; false when there was nothing to run. */
    public abstract boolean start();

    protected abstract void onTaskStateChanged(Task task, int newState);

    protected final void addTasks(Task[] newTasks) {
        tasks.addAll(Arrays.asList(newTasks));
    }

    protected final List<Task> getTasks() {
        return tasks;
    }

    public final int getState() {
        return state;
    }

    protected final void runTask(Task task) {
        task.setStateListener(taskListener);
        executor.execute(task);
    }

    protected void onComplete(int finalState) {
        state = finalState;
    }

    private synchronized void checkDone() {
        // Only the first settlement counts; once onComplete sets a state other than READY, later
        // checks return at once.
        if (state != Task.STATE_READY) return;
        boolean failed = false;
        for (Task task : tasks) {
            int s = task.getState();
            if (s == Task.STATE_READY || s == Task.STATE_RUNNING) return;
            // Any end state other than COMPLETE fails the master: tasks ending COMPLETE and
            // CANCELLED give FAILED.
            failed |= s != Task.STATE_COMPLETE;
        }
        onComplete(failed ? Task.STATE_FAILED : Task.STATE_COMPLETE);
    }
}
