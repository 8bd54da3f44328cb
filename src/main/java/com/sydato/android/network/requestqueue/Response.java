/*
 * Immutable outcome holder that can only be built through the three static factories, so at most
 * one of data, error or the retry flag is set.
 */
package com.sydato.android.network.requestqueue;

/**
 * Outcome of Request.execute: data, an error, or a request to run it again.
 */
public class Response<D, E> {
    private final D data;
    private final E error;
    private final boolean retry;

    public static <D, E> Response<D, E> success(D data) {
        return new Response<>(data, null, false);
    }

    public static <D, E> Response<D, E> error(E error) {
        return new Response<>(null, error, false);
    }

    /**
     * Both data and error are null here, so a retry answers false to hasData and hasError.
     */
    public static <D, E> Response<D, E> retry() {
        return new Response<>(null, null, true);
    }

    private Response(D data, E error, boolean retry) {
        this.data = data;
        this.error = error;
        this.retry = retry;
    }

    public D getData() {
        return data;
    }

    public E getError() {
        return error;
    }

    /**
     * Tested by null, so success(null) reports neither data nor error and is not a retry; a caller
     * checking only hasData and hasError sees no outcome at all.
     */
    public boolean hasData() {
        return data != null;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean shouldRetry() {
        return retry;
    }
}
