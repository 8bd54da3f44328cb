/*
 * Opens a GET stream to one URL with the app's API headers and records the content length the
 * server announces. Call open before getSize, because size stays -1 until open succeeds.
 */
package com.sydato.android.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET of a URL with the app's API headers; the size is known once the connection is open.
 */
public class Connection {
    private final String url;
    private final Context context;
    private int size = -1;

    public Connection(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    public InputStream open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        ApiUtils.setHeaders(connection, context);
        // Any status of 400 or more becomes an IOException carrying the code and message, such as
        // "404 Not Found", and size then stays -1.
        if (connection.getResponseCode() >= 400) {
            throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
        }
        // getContentLength gives -1 when the server sends no length.
        size = connection.getContentLength();
        return connection.getInputStream();
    }

    /** The content length in bytes, or -1 when unknown or not opened yet. */
    public int getSize() {
        return size;
    }
}
