/*
 * Runs an Edge's two sync directions on background tasks and retries them with growing delays
 * after network errors. syncDown runs the edge's syncLeft followed by the postSyncDown hook, and
 * syncUp runs syncRight, each inside a SyncTask. doInBackground reports whether a Retrofit network
 * error occurred. If one did, onPostExecute hands a copy of the task carrying a doubled delay to
 * AsyncEdgeRetry.
 */
package com.sydato.android.controller.sync;

import android.content.Context;

import com.sydato.android.core.sync.Edge;
import com.sydato.android.network.ParallelAsyncTask;

import java.util.List;

import support_retrofit.RetrofitError;

public abstract class AsyncEdge<Syncable, EdgeType extends Edge<List<Syncable>>> {

    public static final long INITIAL_RETRY_DELAY = 1000l;
    /**
     * Ceiling for the retry delay, ten minutes in milliseconds.
     */
    public static final long MAX_DELAY = 10 * 60 * 1000l;

    protected Context context;

    protected EdgeType edge;

    protected AsyncEdge(Context context, EdgeType edge) {
        // Holding the application context instead of the caller's keeps an activity from being
        // retained while tasks and retries are pending.
        this.context = context.getApplicationContext();
        this.edge = edge;
    }

    public Context getContext() {
        return context;
    }

    public void syncUp() {
        new SyncUpTask(edge, INITIAL_RETRY_DELAY).executeParallel();
    }

    public void syncDown() {
        new SyncDownTask(edge, INITIAL_RETRY_DELAY).executeParallel();
    }

    protected void postSyncDown() {
        // meant to be overriden
    }

    protected abstract class SyncTask extends ParallelAsyncTask<Object, Void, Boolean> {

        protected long mDelay;
        protected EdgeType mEdge;

        public SyncTask(EdgeType edge, long delay) {
            mEdge = edge;
            mDelay = delay;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                sync();
            } catch (RetrofitError error) {
                if (error.isNetworkError()) {
                    // Only network errors return true and lead to a retry; other Retrofit errors
                    // are printed and return false, so they are not retried.
                    return true;
                } else {
                    error.printStackTrace();
                }

            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isNetworkError) {

            if (isNetworkError) {
                retry();
            }

        }

        /**
         * Doubles the delay up to MAX_DELAY: starting from 1000 this gives 2000, 4000 and so on up
         * to 512000, then 600000 instead of 1024000, and 600000 from then on.
         */
        protected long getNextDelay() {
            return (mDelay * 2) < MAX_DELAY
                ? (mDelay * 2)
                : MAX_DELAY;
        }

        protected void retry() {
            // The current mDelay goes to AsyncEdgeRetry, while the cloned task carries the doubled
            // value, which is used if that clone also fails.
            new AsyncEdgeRetry(context, cloneTask(), mDelay).retry();
        }

        protected abstract void sync() throws RetrofitError;

        protected abstract SyncTask cloneTask();

    }

    private class SyncDownTask extends SyncTask {

        public SyncDownTask(EdgeType edge, long delay) {
            super(edge, delay);
        }

        @Override
        protected void sync() throws RetrofitError {
            mEdge.syncLeft();
            // postSyncDown runs only when syncLeft returns without throwing.
            postSyncDown();
        }

        @Override
        protected SyncTask cloneTask() {
            return new SyncDownTask(mEdge, getNextDelay());
        }

    }

    private class SyncUpTask extends SyncTask {

        public SyncUpTask(EdgeType edge, long delay) {
            super(edge, delay);
        }

        @Override
        protected void sync() throws RetrofitError {
            mEdge.syncRight();
        }

        @Override
        protected SyncTask cloneTask() {
            return new SyncUpTask(mEdge, getNextDelay());
        }

    }

}
