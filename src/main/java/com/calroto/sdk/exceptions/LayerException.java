/*
 * An unchecked SDK error tagged with a Type, which can be mapped from a server ErrorCode.
 */
package com.calroto.sdk.exceptions;

import com.calroto.transport.model.ErrorCode;

/** A failure the SDK reports to the app, with its kind. */
public class LayerException extends RuntimeException {
    public enum Type {
        UNKNOWN(null),
        UNAUTHORIZED(ErrorCode.UNAUTHORIZED),
        INTERNAL_SERVER_ERROR(ErrorCode.INTERNAL_SERVER_ERROR),
        CONTENT_NOT_FOUND(null),
        DEVICE_PERSISTENCE_FAILURE(null);

        private final ErrorCode errorCode;

        Type(ErrorCode errorCode) {
            this.errorCode = errorCode;
        }

        /** The type for a server error code, or null when no type stands for it. */
        public static Type fromErrorCode(ErrorCode code) {
            // Only UNAUTHORIZED and INTERNAL_SERVER_ERROR carry codes, and a null code returns at
            // once. The types with null codes are therefore never matched, and callers supply
            // their own fallback, such as UNKNOWN.
            if (code == null) return null;
            for (Type type : values()) {
                if (type.errorCode == code) return type;
            }
            return null;
        }
    }

    private final Type type;

    public LayerException(Type type) {
        // Uses the type's name as the message, for example "CONTENT_NOT_FOUND".
        this(type, type.name(), null);
    }

    public LayerException(Type type, String message) {
        this(type, message, null);
    }

    public LayerException(Type type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
