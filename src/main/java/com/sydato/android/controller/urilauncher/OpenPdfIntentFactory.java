/*
 * Reuses ProductIdentifierIntentFactory unchanged with OpenPdfActivity as the target, so the id
 * and product extras come from there.
 */
package com.sydato.android.controller.urilauncher;

import com.sydato.android.controller.pdf.OpenPdfActivity;

/**
 * pdf module: OpenPdfActivity reads "productIdentifier" and the "file" query parameter.
 */
public class OpenPdfIntentFactory extends ProductIdentifierIntentFactory {
    public OpenPdfIntentFactory() {
        super(OpenPdfActivity.class);
    }
}
