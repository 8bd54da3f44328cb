/*
 * Runs a background Task that turns a bundle path into a Pdf. execute finds the file in the
 * guide's bundle, copies it into the cache's pdf folder and returns a Pdf for the copy, or null if
 * any step fails. onPostExecute then reports either the Pdf or a failure to the listener, which
 * should be set before the task finishes.
 */
package com.sydato.android.controller.pdf;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sydato.android.network.Task;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Copies a PDF from a guide's bundle into the app's shared pdf cache folder in the background,
 * then reports the result to the listener on the main thread.
 */
public class GetBundlePdf extends Task<Pdf> {

    public interface Listener {
        void onPdfPrepared(Pdf pdf);

        void onPdfPreparationFailed();
    }

    private final String productIdentifier;
    private final String path;
    private final Context context;
    /**
     * Optional; with no listener the result is dropped.
     */
    private Listener listener;

    public GetBundlePdf(String productIdentifier, String path, Context context) {
        this.productIdentifier = productIdentifier;
        this.path = path;
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Pdf execute() throws Cancelled {
        // Without a product id or a path there is nothing to look up, so the task ends with no
        // Pdf.
        if (TextUtils.isEmpty(productIdentifier) || TextUtils.isEmpty(path)) {
            return null;
        }

        final GuideBundle bundle = GuideBundleFactory.get(productIdentifier, context);
        final File source = bundle.getFile(path);
        // A missing file or a directory at the path also gives no Pdf.
        if (source == null || !source.isFile()) {
            return null;
        }

        // The copy keeps only the file's base name: docs/map.pdf ends up as pdf/map.pdf in the
        // cache, so files with the same name from other bundles overwrite each other.
        final File target = new File(new File(context.getCacheDir(), "pdf"), source.getName());
        try {
            // Commons IO creates the pdf folder when needed and overwrites an existing copy.
            FileUtils.copyFile(source, target);
        } catch (IOException e) {
            Log.e("GetBundlePdf", "Could not copy " + path, e);
            return null;
        }
        // Cancellation is checked only after the copy, so a cancel during the copy still leaves
        // the file in the cache.
        ensureNotCancelled();
        return new Pdf(target, context);
    }

    @Override
    protected void onPostExecute() {
        if (listener == null) {
            return;
        }
        if (hasResult()) {
            listener.onPdfPrepared(getResult());
        } else {
            listener.onPdfPreparationFailed();
        }
    }
}
