/*
 * Streams a file to an HTTP request starting at a byte offset. getContent opens a fresh stream and
 * skips to the offset, so writeTo can run again for a retry and the entity is repeatable.
 * getContentLength counts only the bytes from the offset on.
 */
package com.calroto.sdk.internal.syncrecon.sync;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request body sending a content file from an offset on (to resume an upload), telling the
 * listener how many bytes of the file have gone out.
 */
public class UploadEntity extends AbstractHttpEntity {
    public interface ProgressListener {
        void onProgress(long totalBytes, long sentBytes);
    }

    private final File file;
    private final long offset;
    private final ProgressListener listener;

    public UploadEntity(File file, long offset, String contentType, ProgressListener listener) {
        this.file = file;
        this.offset = offset;
        this.listener = listener;
        setContentType(contentType);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return file.length() - offset;
    }

    @Override
    public InputStream getContent() throws IOException {
        InputStream in = new FileInputStream(file);
        long skipped = 0;
        // skip can move fewer bytes than asked, so it loops; a return of 0 or less stops the loop.
        while (skipped < offset) {
            long n = in.skip(offset - skipped);
            if (n <= 0) break;
            skipped += n;
        }
        return in;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        InputStream in = getContent();
        try {
            byte[] buffer = new byte[8192];
            long total = file.length();
            // Progress starts at offset: with a 1000-byte file resumed at 400, the first 100-byte
            // read reports 500 of 1000.
            long sent = offset;
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                sent += read;
                if (listener != null) listener.onProgress(total, sent);
            }
            out.flush();
        } finally {
            in.close();
        }
    }

    @Override
    public boolean isStreaming() {
        // Not streaming, since the content is reread from the file on each call.
        return false;
    }
}
