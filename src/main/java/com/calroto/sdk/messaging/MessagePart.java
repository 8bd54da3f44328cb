/*
 * Public model of one message part; getType is fixed to MESSAGE_PART and the rest, including size
 * and owning message, is left to subclasses.
 */
package com.calroto.sdk.messaging;

/** One part of a message: a MIME type and its bytes. */
public abstract class MessagePart extends LayerObject {
    @Override
    public final Type getType() {
        return Type.MESSAGE_PART;
    }

    public abstract Message getMessage();

    public abstract String getMimeType();

    /** The part's bytes, or null while its content is not downloaded. */
    public abstract byte[] getData();

    public abstract long getSize();
}
