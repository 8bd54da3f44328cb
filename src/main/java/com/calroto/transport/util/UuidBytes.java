/*
 * Converts between a UUID and its 16-byte big-endian form; the two methods are exact inverses.
 */
package com.calroto.transport.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/** A UUID as its 16 bytes, most significant first. */
public final class UuidBytes {
    private UuidBytes() {
    }

    public static byte[] toBytes(UUID uuid) {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
    }

    public static UUID toUuid(byte[] bytes) {
        // Rejects anything but exactly 16 bytes, rather than reading past the end or ignoring
        // extra bytes.
        if (bytes == null || bytes.length != 16) throw new IllegalArgumentException("A UUID has 16 bytes");
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}
