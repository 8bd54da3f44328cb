/*
 * Wire form of a stream whose ids are byte buffers. Copying, equality, hashing and printing all
 * work on the bytes between position and limit, never on buffer identity or position.
 */
package com.calroto.transport.thrift.sync;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A stream (conversation) on the server: its id, the id the creating client gave it, its member
 * user ids and the sequence number of its newest event (0 when it has none).
 */
public class Stream {
    public ByteBuffer streamId;
    public ByteBuffer clientId;
    public List<String> memberIds;
    public int seq;

    public Stream() {
    }

    /**
     * Deep copy: the id buffers get fresh arrays and the member list a new list, so later changes
     * to the source never reach the copy.
     */
    public Stream(Stream other) {
        this.streamId = copy(other.streamId);
        this.clientId = copy(other.clientId);
        this.memberIds = other.memberIds == null ? null : new ArrayList<String>(other.memberIds);
        this.seq = other.seq;
    }

    public boolean isSetClientId() {
        return clientId != null;
    }

    public byte[] getClientIdBytes() {
        return bytes(clientId);
    }

    public byte[] getStreamIdBytes() {
        return bytes(streamId);
    }

    private static ByteBuffer copy(ByteBuffer b) {
        return b == null ? null : ByteBuffer.wrap(bytes(b));
    }

    /**
     * duplicate() leaves the source position alone, so repeated calls return the same bytes; null
     * stays null.
     */
    private static byte[] bytes(ByteBuffer b) {
        if (b == null) return null;
        byte[] out = new byte[b.remaining()];
        b.duplicate().get(out);
        return out;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Stream)) return false;
        Stream s = (Stream) o;
        // Only the two ids count and members and seq are ignored, so the same stream at a
        // different seq is equal.
        return Arrays.equals(bytes(streamId), bytes(s.streamId)) && Arrays.equals(bytes(clientId), bytes(s.clientId));
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(bytes(streamId)) + Arrays.hashCode(bytes(clientId));
    }

    @Override
    public String toString() {
        return "Stream{streamId=" + Arrays.toString(bytes(streamId)) + ", clientId=" + Arrays.toString(bytes(clientId)) + "}";
    }
}
