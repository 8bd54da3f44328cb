package com.calroto.transport.thrift.sync;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** A stream (conversation) on the server: its id and the id the creating client gave it. */
public class Stream {
    public ByteBuffer streamId;
    public ByteBuffer clientId;

    public Stream() {
    }

    public Stream(Stream other) {
        this.streamId = copy(other.streamId);
        this.clientId = copy(other.clientId);
    }

    public boolean isSetClientId() {
        return clientId != null;
    }

    public byte[] getClientIdBytes() {
        return bytes(clientId);
    }

    private static ByteBuffer copy(ByteBuffer b) {
        return b == null ? null : ByteBuffer.wrap(bytes(b));
    }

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
