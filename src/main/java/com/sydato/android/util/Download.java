/*
 * Copies one stream into another in 8 KB chunks on the calling thread. cancelled is volatile so
 * that cancel can be called from another thread while download runs.
 */
package com.sydato.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams an input (e.g. an HTTP response) into an output file, reporting the running byte count. A
 * cancel from another thread stops the transfer after the current chunk.
 */
public class Download {
    private static final int BUFFER_SIZE = 8192;

    public interface Listener {
        /** bytesRead is the total written so far, reported after each chunk. */
        void onBytesRead(int bytesRead);
    }

    private final InputStream in;
    private final OutputStream out;
    private volatile boolean cancelled;
    private Listener listener;

    public Download(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Both streams are closed at the end. A cancelled download ends with an IOException, so the
     * caller never treats the partial file as complete.
     */
    public void download() throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int total = 0;
        try {
            int read;
            // cancelled is checked before each read, so a cancel takes effect between chunks; a
            // read that is already blocking still has to return first.
            while (!cancelled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                if (listener != null) listener.onBytesRead(total);
            }
            out.flush();
        } finally {
            // The nested finally closes out even when closing in throws.
            try {
                in.close();
            } finally {
                out.close();
            }
        }
        // The exception comes only after both streams are closed, so a cancelled copy still
        // releases them.
        if (cancelled) {
            throw new IOException("Download cancelled");
        }
    }
}
