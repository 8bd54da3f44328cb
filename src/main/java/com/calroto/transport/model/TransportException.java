/*
 * Sorts a failed server exchange into a RetryAction, so callers can decide whether to retry,
 * authenticate again or give up.
 */
package com.calroto.transport.model;

/** A failed exchange with the messaging server: the server's error if it sent one, and how to retry. */
public class TransportException extends Exception {
    private final ErrorInfo error;
    private final RetryAction errorType;

    public TransportException(ErrorInfo error, boolean challenged) {
        super(error == null ? "Server error" : error.getCode() + ": " + error.getMessage());
        this.error = error;
        // A challenge wins over everything else. Otherwise a missing error or a missing code gives
        // UNRECOVERABLE, and a known code is passed to RetryAction.forError.
        this.errorType = challenged ? RetryAction.RETRYABLE_CHALLENGE
                : (error == null || error.getCode() == null) ? RetryAction.UNRECOVERABLE
                : RetryAction.forError(error.getCode(), false);
    }

    /** No answer from the server (network failure): worth retrying. */
    public TransportException(String message, Throwable cause) {
        super(message, cause);
        this.error = null;
        this.errorType = RetryAction.RETRYABLE_UNKNOWN;
    }

    public ErrorInfo getError() {
        return error;
    }

    public RetryAction getErrorType() {
        return errorType;
    }
}
