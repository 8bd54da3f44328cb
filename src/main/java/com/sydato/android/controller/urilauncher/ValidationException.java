/*
 * Unchecked exception that a launcher's validation throws to reject a uri, carrying either a
 * message or the underlying cause.
 */
package com.sydato.android.controller.urilauncher;

/**
 * Thrown by a launcher's validation when it cannot handle a uri.
 */
public class ValidationException extends RuntimeException {
    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(Throwable cause) {
        super(cause);
    }
}
