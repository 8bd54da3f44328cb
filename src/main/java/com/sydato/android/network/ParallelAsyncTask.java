/*
 * Subclasses call executeParallel in place of execute. It hands the arguments to executeOnExecutor
 * with AsyncTask's THREAD_POOL_EXECUTOR and returns this task, which, like any AsyncTask, can run
 * only once.
 */
package com.sydato.android.network;

import android.os.AsyncTask;

/**
 * AsyncTask that runs on the shared thread pool instead of the serial executor, so long syncs do
 * not hold up other tasks.
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
