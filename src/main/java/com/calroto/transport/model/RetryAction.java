/*
 * Classifies a failed request into one of four retry strategies, chosen from its error code and
 * whether the request was challenged.
 */
package com.calroto.transport.model;

public enum RetryAction {
    RETRYABLE_RECERTIFIABLE,
    RETRYABLE_CHALLENGE,
    RETRYABLE_UNKNOWN,
    UNRECOVERABLE;

    /**
     * Returns a clone of the constants array, so a caller can change it without touching what
     * other callers get.
     */
    public static RetryAction[] copyValues() {
        return (RetryAction[]) values().clone();
    }

    /**
     * A challenge wins over any code. Otherwise device and EIT errors are recertifiable, while
     * contention, server and timeout errors are unknown. Every other code, listed or not, is
     * unrecoverable. For example, (EIT_EXPIRED, false) gives RETRYABLE_RECERTIFIABLE, but
     * (EIT_EXPIRED, true) gives RETRYABLE_CHALLENGE. A null code throws NullPointerException at
     * the switch unless isChallenged is true.
     */
    public static RetryAction forError(ErrorCode errorCode, boolean isChallenged) {
        if (isChallenged) {
            return RETRYABLE_CHALLENGE;
        }
        switch (errorCode) {
            case DEVICE_NOT_FOUND:
            case DEVICE_ID_REQUIRED:
            case DEVICE_ID_MALFORMED:
            case EIT_EXPIRED:
            case EIT_NOT_BEFORE:
            case EIT_NONCE_NOT_FOUND:
                return RETRYABLE_RECERTIFIABLE;
            case STREAM_SEQ_CONTENTION:
            case INTERNAL_SERVER_ERROR:
            case REQUEST_TIMEOUT:
            case SERVICE_UNAVAILABLE:
                return RETRYABLE_UNKNOWN;
            case HTTP_HEADER_NOT_FOUND:
            case HTTP_HEADER_MALFORMED:
            case APP_NOT_FOUND:
            case APP_ID_MALFORMED:
            case APP_DELETED:
            case APP_DISABLED:
            case APP_SUSPENDED:
            case USER_NOT_FOUND:
            case UNAUTHORIZED:
            case NONCE_LIMIT:
                return UNRECOVERABLE;
            default:
                return UNRECOVERABLE;
        }
    }
}
