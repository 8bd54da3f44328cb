/*
 * Four hooks a queued request supplies; execute yields a Response whose data and error types match
 * the onSuccess and onError parameters.
 */
package com.sydato.android.network.requestqueue;

/**
 * A unit of work for the RequestQueue: onPreExecute and the result callbacks run on the callback
 * thread, execute on the worker thread.
 */
public interface Request<D, E> {

    void onPreExecute();

    Response<D, E> execute();

    void onSuccess(D data);

    void onError(E error);
}
