/*
 * Immutable carrier of an error code, message and detail map, built only through two factories
 * that convert the policy and sync Thrift error structs into the model's ErrorCode.
 */
package com.calroto.transport.model;

import java.util.Map;

public final class ErrorInfo {
    final ErrorCode code;
    final String message;
    final Map<String, String> details;

    private ErrorInfo(ErrorCode code, String message, Map<String, String> details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Reads fields of error directly, so callers must check for null first, as
     * SyncResponse.fromPolicyResponse does.
     */
    public static ErrorInfo fromPolicyError(com.calroto.transport.thrift.policy.Error error) {
        return new ErrorInfo(ErrorCode.fromThrift(error.code), error.message, error.details);
    }

    public static ErrorInfo fromSyncError(com.calroto.transport.thrift.sync.Error error) {
        return error == null ? null : new ErrorInfo(ErrorCode.fromThrift(error.code), error.message, error.details);
    }
}
