/*
 * Copies a CopyInfo's input into its output in 8 KB chunks and calls the overridable onStarted and
 * onProgress hooks on the copying thread. Read and write errors surface as the unchecked
 * CopyFailedException, and a thread interrupt as CancelException. The CopyInfo closes both streams
 * in every case.
 */
package com.sydato.android.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one stream into another in chunks, reporting the start with the expected size and the
 * progress in bytes copied so far. Interrupting the copying thread cancels the copy.
 */
public class StreamCopier {
    private static final int BUFFER_SIZE = 8192;

    private final CopyInfo copyInfo;

    public StreamCopier(CopyInfo copyInfo) {
        this.copyInfo = copyInfo;
    }

    /**
     * Both streams are closed when the copy ends, whether it succeeded or not.
     *
     * @throws CopyFailedException on a read or write error
     * @throws CancelException when the thread was interrupted
     */
    protected void copy() {
        // Called before any read, with the size exactly as given, -1 included.
        onStarted(copyInfo.size);
        byte[] buffer = new byte[BUFFER_SIZE];
        int total = 0;
        try {
            int read;
            while ((read = copyInfo.in.read(buffer)) != -1) {
                // Interruption is checked only after each chunk is read, so this check does not
                // end a read that is blocked waiting for data.
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancelException();
                }
                copyInfo.out.write(buffer, 0, read);
                // A running total: chunks of 8192, 8192 and 300 bytes report 8192, 16384 and
                // 16684.
                total += read;
                onProgress(total);
            }
            // Flushing before the close lets buffered output wrappers write their last bytes while
            // a failure can still become a CopyFailedException.
            copyInfo.out.flush();
        } catch (IOException e) {
            throw new CopyFailedException(e);
        } finally {
            // Also runs after a cancel, so a cancelled copy leaves both streams closed.
            copyInfo.close();
        }
    }

    /** size is the expected byte count, -1 when unknown. */
    protected void onStarted(int size) {
    }

    /** progress is the number of bytes copied so far. */
    protected void onProgress(int progress) {
    }

    public static class CopyInfo {
        public final InputStream in;
        public final OutputStream out;
        public final int size;

        public CopyInfo(InputStream in, OutputStream out, int size) {
            this.in = in;
            this.out = out;
            this.size = size;
        }

        public void close() {
            closeQuietly(in);
            closeQuietly(out);
        }

        /**
         * Close errors are swallowed, so a failure closing the input cannot stop the output from
         * being closed.
         */
        private static void closeQuietly(Closeable closeable) {
            try {
                if (closeable != null) closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static class CopyFailedException extends RuntimeException {
        public CopyFailedException(Throwable cause) {
            super(cause);
        }
    }

    public static class CancelException extends RuntimeException {
        public CancelException() {
            super("Copy cancelled");
        }
    }
}
