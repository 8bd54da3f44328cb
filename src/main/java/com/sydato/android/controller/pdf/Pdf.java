package com.sydato.android.controller.pdf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * A PDF copied out of a guide bundle, ready to hand to a viewer app.
 */
public class Pdf {
    private final File file;
    private final Context context;

    public Pdf(File file, Context context) {
        this.file = file;
        this.context = context;
    }

    /**
     * Shared through the app's file provider (authority "PACKAGE.pdf"), so the viewer gets read
     * access to this one file only.
     */
    public void open() throws PdfOpenException {
        // FileProvider exposes only files under paths its configuration declares for this
        // authority; getUriForFile throws IllegalArgumentException for any other file.
        final Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".pdf", file);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Grants the receiving app read access to this URI only, for as long as the receiving
        // activity runs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new PdfOpenException(e);
        }
    }
}
