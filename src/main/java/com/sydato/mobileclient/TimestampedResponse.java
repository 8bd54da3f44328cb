/*
 * Immutable pair of an OkHttp response and the long timestamp given by its creator; both fields
 * are final and set only in the constructor.
 */
package com.sydato.mobileclient;

import com.squareup.okhttp.Response;

/**
 * A raw response together with the time of the read that fetched it.
 */
public class TimestampedResponse {
    public final long timestamp;
    public final Response response;

    public TimestampedResponse(long timestamp, Response response) {
        this.timestamp = timestamp;
        this.response = response;
    }
}
