/*
 * Holds either outcome of a request, set once at construction. Success is decided only by whether
 * the error is null.
 */
package com.sydato.android.network;

import com.sydato.android.model.ErrorResponse;

/**
 * Result of an ApiRequest: either the response of the call or the error it failed with.
 */
public class ApiResponse<T> {
    private final T response;
    private final ErrorResponse error;

    /**
     * A success may hold a null response and still count as successful.
     */
    public ApiResponse(T response) {
        this.response = response;
        this.error = null;
    }

    public ApiResponse(ErrorResponse error) {
        this.response = null;
        this.error = error;
    }

    public boolean successful() {
        return error == null;
    }

    public T getResponse() {
        return response;
    }

    public ErrorResponse getError() {
        return error;
    }
}
