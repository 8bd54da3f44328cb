/*
 * Checked wrapper around the failure to find an app that views PDFs.
 */
package com.sydato.android.controller.pdf;

/**
 * Thrown when no installed app can show a PDF.
 */
public class PdfOpenException extends Exception {
    public PdfOpenException(Throwable cause) {
        super(cause);
    }
}
