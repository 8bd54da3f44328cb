/*
 * Turns a UUID into an SQL hex blob literal, writing each of its bytes as two uppercase hex digits
 * between X' and '.
 */
package com.calroto.sdk.internal.persistence.sync;

import com.calroto.transport.util.UuidBytes;

import java.util.UUID;

public class Util {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Formats the UUID's bytes as an SQL hex blob literal, e.g. X'0A1B...'.
     */
    public static String toHexLiteral(UUID uuid) {
        byte[] bytes = UuidBytes.toBytes(uuid);
        // Each byte needs two characters, with the high nibble first, so the byte 0x3C becomes 3
        // then C.
        char[] hexChars = new char[bytes.length << 1];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j << 1] = HEX_DIGITS[v >>> 4];
            hexChars[(j << 1) + 1] = HEX_DIGITS[v & 0x0F];
        }
        return "X'" + new String(hexChars) + "'";
    }
}
