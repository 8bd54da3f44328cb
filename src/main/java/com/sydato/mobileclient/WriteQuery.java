package com.sydato.mobileclient;

/**
 * Provides a fluent interface for attaching a {@link WriteListener}
 * to a {@link Write} using a {@link Matcher}.
 *
 * @see Write
 */
public class WriteQuery<T> {

    private final MobileClient client;
    private final Write<T> write;
    private final Matcher matcher;

    /**
     * Register and notify a listener.
     */
    public void listen(final WriteListener<T> listener) {
        // Registration goes through the client, which passes the stored write and matcher on
        // together.
        client.listen(write, matcher, listener);
    }

    WriteQuery(final MobileClient client, final Write<T> write, final Matcher matcher) {
        this.client = client;
        this.write = write;
        this.matcher = matcher;
    }
}
