/*
 * Builds a plain-text diagnostics report and sends it through a share intent. The report lists app
 * information, system information and a block for each guide. It is zipped as a single entry into
 * a file in the external cache, and the zip is attached to a message/rfc822 ACTION_SEND intent.
 * sendReport fixes the order: zipReport must set diagnosticsFile and write the zip before
 * buildEmailIntent reads that field. The filename and data lists are parallel and are rebuilt on
 * every zip.
 */
package com.sydato.android.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.DiagnosticsItemViewModel;
import com.sydato.android.model.DiagnosticsViewModel;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.Zip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Send diagnostic info as an email
 */
public class DiagnosticsReportCreator {

    /**
     * The zip file's name in the external cache directory; it is replaced on every report.
     */
    private static final String CACHE_ZIP_FILENAME = "diagnostics.zip";
    /**
     * The name of the single entry inside the zip.
     */
    private static final String CACHE_MAIN_FILENAME = "diagnostics.txt";

    private DiagnosticsViewModel viewModel;
    private GuideSet guides;
    private final Context context;

    /**
     * Index i of reportFilenames names the bytes at index i of reportData; both are recreated by
     * initReportForArchive.
     */
    private List<String> reportFilenames;
    private List<byte[]> reportData;
    private File diagnosticsFile;

    public DiagnosticsReportCreator(Context context) {
        // Only the application context is kept; sendReport takes a separate context to start the
        // activity.
        this.context = context.getApplicationContext();
        this.viewModel = new DiagnosticsViewModel(context);
        // The guide set is read once here, so guides added later do not appear in this creator's
        // reports.
        this.guides = GuideSet.get();
    }

    /**
     * Set the File representing the diagnostics report
     */
    private void setDiagnosticsFile(File file) {
        diagnosticsFile = file;
    }

    /**
     * Compress the diagnostic report as a zip file
     */
    private void zipReport() {
        File cacheDir = context.getExternalCacheDir();
        File file = new File(cacheDir, CACHE_ZIP_FILENAME);

        // Set before zipping, so the intent points at this path even if writing the zip fails.
        setDiagnosticsFile(file);

        // Any earlier zip is removed first; deleteQuietly ignores a failed delete.
        if (file.exists()) {
            FileUtils.deleteQuietly(file);
        }

        initReportForArchive();

        try {
            // An IOException is only printed, and sendReport still goes on to launch the intent.
            Zip.zip(file.getAbsolutePath(), reportFilenames, reportData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the diagnostic report ready to be added to the zip file
     */
    private void initReportForArchive() {
        reportFilenames = new ArrayList<>();
        reportFilenames.add(CACHE_MAIN_FILENAME);
        reportData = new ArrayList<>();
        // Converted with the platform default charset.
        reportData.add(getFormattedContent().getBytes());
    }

    /**
     * Get the content of the guide diagnostic report
     */
    private String getFormattedContent() {
        // Sections appear as application, system, then guides, each under an uppercased header and
        // separated by a blank line.
        StringBuilder buffer = new StringBuilder();

        // Application information
        writeHeader(buffer, context.getString(R.string.APPLICATION));
        for (DiagnosticsItemViewModel modelItem : viewModel.getAppInfo()) {
            buffer.append(formatText(modelItem.getTitle(), modelItem.getContent()));
        }

        // Line separator
        buffer.append(IOUtils.LINE_SEPARATOR);

        // System info
        writeHeader(buffer, context.getString(R.string.SYSTEM_INFORMATION));
        for (DiagnosticsItemViewModel modelItem : viewModel.getSysInfo()) {
            buffer.append(formatText(modelItem.getTitle(), modelItem.getContent()));
        }

        // Line separator
        buffer.append(IOUtils.LINE_SEPARATOR);

        // Guide info
        writeHeader(buffer, context.getString(R.string.GUIDES));
        // Each guide's block is followed by a blank line.
        for (Guide g : guides) {
            writeGuideToBuffer(buffer, g);
            buffer.append(IOUtils.LINE_SEPARATOR);
        }

        return buffer.toString();
    }

    /**
     * Build the String from a label and a value, so it's easier to read
     */
    private String formatText(String title, String content) {
        // For example, "Version" and "3" give "Version : 3" plus the line separator.
        return title + " : " + content + IOUtils.LINE_SEPARATOR;
    }

    /**
     * Format the String Builder when adding a header (Application, System information, Guide...)
     */
    private void writeHeader(StringBuilder sb, String title) {
        sb.append(title.toUpperCase());
        sb.append(IOUtils.LINE_SEPARATOR);
    }

    /**
     * Format the String Builder when adding all the information from the associated Guide
     */
    private void writeGuideToBuffer(StringBuilder sb, Guide guide) {
        sb.append(formatText(context.getString(R.string.NAME), guide.getName()));
        sb.append(formatText(context.getString(R.string.ID), String.valueOf(guide.getGuideId())));
        sb.append(formatText(context.getString(R.string.PROD_ID), guide.getProductIdentifier()));
        // The version comes from the guide's summary rather than the Guide itself.
        sb.append(formatText(context.getString(R.string.VERSION), String.valueOf(guide.getSummary().guideVersion)));
    }

    private Intent buildEmailIntent() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        String appName = context.getString(R.string.app_name);
        String title = appName + " " + context.getString(R.string.DIAGNOSTIC_EMAIL_SUBJECT);
        // The message/rfc822 type asks for apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        // A file Uri for the zip built by zipReport.
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(diagnosticsFile));

        return emailIntent;
    }


    public void sendReport(Context context) {
        zipReport();
        try {
            // Started with the caller's context rather than the stored application context; if no
            // app can handle it, only a warning is logged.
            context.startActivity(buildEmailIntent());
        } catch (ActivityNotFoundException ex) {
            Log.w("Guidebook", "No email app installed - " + ex.getMessage());
        }
    }

}
