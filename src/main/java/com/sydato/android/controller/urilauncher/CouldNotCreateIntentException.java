/*
 * Unchecked, so factories can throw it through intent-building calls without declaring it.
 */
package com.sydato.android.controller.urilauncher;

/**
 * Thrown when no module intent can be built for a uri segment.
 */
public class CouldNotCreateIntentException extends RuntimeException {
    public CouldNotCreateIntentException(String message) {
        super(message);
    }
}
