package com.sydato.mobileclient;

import retrofit.Response;

/**
 * Notifies persisted write session changes.
 */
public interface WriteListener<T> {

    /**
     * Write session started.
     */
    void start(final WriteRequest request);

    /**
     * Write session delayed due to no network.
     */
    void noNetwork(final WriteRequest request);

    /**
     * Write session fetched a response.
     */
    void success(final WriteRequest request, final Response<T> response);

    /**
     * Write session failed.
     */
    void error(final WriteRequest request, final Error error);

    /**
     * Write session was cancelled.
     */
    void cancel(final WriteRequest request);

}
