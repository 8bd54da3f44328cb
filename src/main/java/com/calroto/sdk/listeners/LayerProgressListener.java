/*
 * Start, update, complete and error callbacks per transfer, each naming the part and whether it is
 * an upload or download; errors carry the cause.
 */
package com.calroto.sdk.listeners;

import com.calroto.sdk.messaging.MessagePart;

/** Follows uploads and downloads of message part content. */
public interface LayerProgressListener {
    enum Operation {
        UPLOAD,
        DOWNLOAD
    }

    void onProgressStart(MessagePart part, Operation operation);

    void onProgressUpdate(MessagePart part, Operation operation, long transferredBytes);

    void onProgressComplete(MessagePart part, Operation operation);

    void onProgressError(MessagePart part, Operation operation, Throwable cause);
}
