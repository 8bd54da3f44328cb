/*
 * Wire form of a stream event that Gson reads and writes field by field; which fields matter
 * depends on type.
 */
package com.calroto.transport.thrift.sync;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * Something that happened in a stream. MESSAGE carries parts and the sender's metadata (push alert text); RECEIPT marks the event at targetSeq
 * read by its sender; TYPING (never stored, no seq) carries "STARTED" or "FINISHED" in typing.
 */
public class Event {
    public static final String MESSAGE = "MESSAGE";
    public static final String RECEIPT = "RECEIPT";
    public static final String TYPING = "TYPING";

    public String type;
    public ByteBuffer streamId;
    public ByteBuffer clientId;
    /**
     * Primitive, so it stays 0 when the JSON has no seq, as for a TYPING event.
     */
    public int seq;
    public String senderId;
    /** Epoch milliseconds the server accepted the event. */
    public long timestamp;
    public List<Part> parts;
    public Map<String, String> metadata;
    /**
     * Primitive, so it reads 0 when the JSON lacks the field.
     */
    public int targetSeq;
    public String typing;

    /** A message part: MIME type and either its body bytes or, for a large part, the content holding them. */
    public static class Part {
        public String mimeType;
        /**
         * Null when the part's bytes are held in content instead.
         */
        public ByteBuffer body;
        public Content content;
    }
}
