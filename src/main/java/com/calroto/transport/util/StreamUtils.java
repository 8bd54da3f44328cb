/*
 * Copies all bytes from an input stream to an output stream through a buffer, with an overload
 * that also closes both streams afterwards.
 */
package com.calroto.transport.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    public static void copy(InputStream inputStream, OutputStream outputStream, byte[] buffer) throws IOException {
        while (true) {
            int read = inputStream.read(buffer);
            // Stops on -1 at end of stream, and also on 0, which read returns only for an empty
            // buffer.
            if (read > 0) {
                outputStream.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }

    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[2048];
        try {
            copy(inputStream, outputStream, buffer);
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }
}
