/*
 * Screen that resolves a PDF from the product identifier and file path in its launching intent,
 * opens it, and then closes itself. onCreate queues a GetBundlePdf request whose listener either
 * opens the prepared Pdf or shows a not-found toast, finishing the activity in both cases.
 * onDestroy clears that listener on the request.
 */
package com.sydato.android.controller.pdf;

import android.os.Bundle;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;

public class OpenPdfActivity extends ObservableActivity {

    private GetBundlePdf get;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_pdf);

        final String productIdentifier = getIntent().getStringExtra("productIdentifier");
        final String path = getIntent().getStringExtra("file");

        get = new GetBundlePdf(productIdentifier, path, this);
        get.setListener(new GetBundlePdf.Listener() {
            @Override
            public void onPdfPrepared(Pdf pdf) {

                if (isFinishing()) {
                    // ignore callback if activity already finished
                    return;
                }

                OpenPdfActivity.this.open(pdf);
                // finish runs whether or not open succeeded, because a failed open only shows a
                // toast inside open.
                OpenPdfActivity.this.finish();

            }

            @Override
            public void onPdfPreparationFailed() {

                if (isFinishing()) {
                    // ignore callback if activity already finished
                    return;
                }

                Toast.makeText(OpenPdfActivity.this, R.string.COULD_NOT_FIND_PDF, Toast.LENGTH_LONG).show();
                OpenPdfActivity.this.finish();

            }

        });
        get.queue();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The isFinishing checks above cover callbacks that arrive after finish but before this
        // point.
        get.setListener(null);

    }

    private void open(Pdf pdf) {

        try {
            // An open failure is reported with a toast and goes no further; the caller finishes
            // the activity either way.
            pdf.open();
        } catch (PdfOpenException e) {
            Toast.makeText(this, R.string.UNABLE_TO_OPEN_PDF, Toast.LENGTH_LONG).show();
        }

    }

}
