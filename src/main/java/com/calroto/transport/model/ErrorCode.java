/*
 * Maps the server's numeric error codes to named constants and back; the numbers run from 1 to 20
 * in declaration order.
 */
package com.calroto.transport.model;

/** Error codes of the messaging server; the wire carries the number. */
public enum ErrorCode {
    HTTP_HEADER_NOT_FOUND(1),
    HTTP_HEADER_MALFORMED(2),
    APP_NOT_FOUND(3),
    APP_ID_MALFORMED(4),
    APP_DELETED(5),
    APP_DISABLED(6),
    APP_SUSPENDED(7),
    DEVICE_NOT_FOUND(8),
    DEVICE_ID_REQUIRED(9),
    DEVICE_ID_MALFORMED(10),
    USER_NOT_FOUND(11),
    UNAUTHORIZED(12),
    EIT_EXPIRED(13),
    EIT_NOT_BEFORE(14),
    EIT_NONCE_NOT_FOUND(15),
    NONCE_LIMIT(16),
    STREAM_SEQ_CONTENTION(17),
    INTERNAL_SERVER_ERROR(18),
    REQUEST_TIMEOUT(19),
    SERVICE_UNAVAILABLE(20);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The code for a wire number, or null for a number this client does not know. */
    public static ErrorCode fromThrift(int value) {
        // Linear scan over all twenty constants, e.g. 13 returns EIT_EXPIRED; callers must check
        // for null before switching on the result.
        for (ErrorCode code : values()) {
            if (code.value == value) return code;
        }
        return null;
    }
}
