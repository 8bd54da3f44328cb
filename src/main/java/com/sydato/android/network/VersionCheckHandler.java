package com.sydato.android.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.model.GuideSummary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the version-check response. It either reports that there is nothing new, starts a silent
 * update, or asks the user first. Errors are shown only when the user asked for the check.
 */
public class VersionCheckHandler extends Handler {

    /**
     * The currently displayed update dialog, if any
     */
    public static AlertDialog updateAlertDialog = null;

    private int bundleVersion;
    private int guideVersion;
    private Context appContext;
    private String productIdentifier;
    private boolean requestUpdate = false;

    /**
     * Class to handle version fetch response and start update if needed
     * @param guide
     * @param requestUpdate user requested
     */
    public VersionCheckHandler(GuideSummary guide, boolean requestUpdate, Context context) {
        super();
        this.requestUpdate = requestUpdate;
        init(guide, context);
    }

    private void init(GuideSummary guide, Context context) {
        this.bundleVersion = guide.bundleVersion;
        this.guideVersion = guide.guideVersion;
        this.appContext = context;
        this.productIdentifier = guide.productIdentifier;
    }

    @Override
    public void handleMessage(Message msg) {
        String responseString = msg.getData().getString("Stream");

        // A value of -1 marks a failed fetch, and in that case the stream is not parsed.
        if (msg.getData().getInt("finished") == -1) {
            // Only show error message if it was a user requested action
            if (requestUpdate && msg.getData().containsKey("error") && UpdateController.getCurrentActivity() != null) {
                Toast.makeText(UpdateController.getCurrentActivity(), msg.getData().getString("error"), Toast.LENGTH_SHORT).show();
            }
        } else {

            // Act on the response
            try {
                JSONObject response = new JSONObject(responseString);

                // Compare current bundle version with API response bundle version
                final Integer myBundleVersion = bundleVersion;
                final Integer myGuideVersion = guideVersion;
                // Both versions arrive as JSON strings, for example "12", and are parsed to int. A
                // non-string value throws ClassCastException, which neither catch block handles.
                Integer newBundleVersion = Integer.parseInt((String)response.get("bundleVersion"));
                Integer newGuideVersion = Integer.parseInt((String)response.get("guideVersion"));
                boolean mandatory = (Boolean)response.get("mandatory");
                // Nothing is offered when both versions match, or when this guide is already
                // updating. Starting again would then queue a second update.
                if ((newBundleVersion.equals(myBundleVersion) && newGuideVersion.equals(myGuideVersion)) || UpdateController.isGuideUpdating(productIdentifier)) {
                    if (requestUpdate) {
                        // Alert user if no updates and it was a requested action
                        UpdateController.noUpdatesAvailable();
                    }
                } else {
                    // There is an update available. Show a prompt with the message from the response
                    // Keep a reference to the current activity that the user sees before showing confirm alert
                    String message = response.optString("message");
                    final Activity currentActivity = UpdateController.getCurrentActivity();
                    // An empty or missing message means the update runs with no prompt.
                    if (TextUtils.isEmpty(message)) {
                        // This is a silent update, just set it up
                        // Queue an update request
                        String url = String.format("%s/service/%s/manifest.json?version=" + newGuideVersion, Settings.getStaticHost(this.appContext), this.productIdentifier);
                        UpdateController uc = new UpdateController(this.productIdentifier, this.appContext, this.requestUpdate);
                        Bundle params = new Bundle();

                        new ServiceRequest(url, params, this.appContext, "GET", "version" + this.productIdentifier, uc.getBeginUpdateHandler());
                    } else {
                        // Show dialog to confirm update
                        // Display the message in a dialog and confirm the update
                        if (currentActivity != null) {
                            Activity activityNow = currentActivity;
                            final String toDisplay;
                            // A mandatory update shows the server message alone. An optional one
                            // puts the update title first.
                            if (mandatory) {
                                toDisplay = message;
                            } else {
                                toDisplay = String.format("%s\n\n%s", currentActivity.getString(R.string.MENU_UPDATE), message);
                            }
                            AlertDialog.Builder updateAlert = new AlertDialog.Builder(currentActivity);
                            updateAlert.setMessage(toDisplay);
                            updateAlert.setPositiveButton(currentActivity.getString(R.string.CONTINUE_STRING), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Queue an update request
                                    String url = String.format("%s/service/%s/manifest.json?version=" + newGuideVersion, Settings.getStaticHost(VersionCheckHandler.this.appContext), VersionCheckHandler.this.productIdentifier);
                                    UpdateController uc = new UpdateController(VersionCheckHandler.this.productIdentifier, VersionCheckHandler.this.appContext, VersionCheckHandler.this.requestUpdate);
                                    Bundle params = new Bundle();

                                    new ServiceRequest(url, params, VersionCheckHandler.this.appContext, "GET", "version" + VersionCheckHandler.this.productIdentifier, uc.getBeginUpdateHandler());

                                    // Remove the dialog from our tracker
                                    updateAlertDialog = null;
                                }
                            });
                            // Only optional updates get a cancel button, so the user cannot
                            // dismiss a mandatory prompt with it.
                            if (!mandatory) {
                                updateAlert.setNegativeButton(currentActivity.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateAlertDialog = null;
                                    }
                                });
                            }
                            // Display the alert unless the activity is finishing
                            if (currentActivity == activityNow && !currentActivity.isFinishing()) {
                                updateAlertDialog = updateAlert.create();
                                updateAlertDialog.show();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e("Guidebook", "Exception parsing JSON response for version check: " + responseString);
            } catch (NullPointerException n) {
                Log.e("Guidebook", "NPE while parsing JSON response for version check: " + responseString);
            }
        }
    }
}
