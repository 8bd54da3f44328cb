/*
 * Streams the file into the request body in 4096-byte chunks and reports cumulative progress after
 * each chunk. Each writeTo opens a fresh FileInputStream, so every call starts at the beginning of
 * the file, and the finally block closes the stream even when a write fails.
 */
package com.sydato.android.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import support_retrofit.mime.TypedFile;

/**
 * A TypedFile that reports how many bytes have been written while it is uploaded.
 */
public class CountingTypedFile extends TypedFile {
    private static final int BUFFER_SIZE = 4096;

    private final ProgressListener listener;

    public interface ProgressListener {
        void transferred(long num, long total);
    }

    public CountingTypedFile(String mimeType, File file, ProgressListener listener) {
        super(mimeType, file);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        // With a 10,000-byte file the listener usually sees (4096, 10000), (8192, 10000), then
        // (10000, 10000). A short read gives more, smaller steps. The listener must be non-null
        // and is called on the thread that writes the body.
        long total = length();
        long written = 0;
        InputStream in = new FileInputStream(file());
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                listener.transferred(written, total);
            }
        } finally {
            in.close();
        }
    }
}
