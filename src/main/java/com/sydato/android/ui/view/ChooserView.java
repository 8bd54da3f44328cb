/*
 * Drives a chooser for ChooserActivity over a list of resolved target activities. With exactly one
 * candidate it launches that one directly, with several it shows a dialog, and with none it
 * finishes the activity. A selection builds an explicit intent and stores it as launchIntent.
 * Camera intents wait on camera permission; all others start at once and finish the activity.
 * Picks are also reported as photo-upload or share analytics, and a cancel drops the queued
 * "SocialShare" event.
 */
package com.sydato.android.ui.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PatternMatcher;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.sydato.android.R;
import com.sydato.android.app.activity.ChooserActivity;
import com.sydato.android.app.fragment.ChooserDialogFragment;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.DisplayResolveInfo;
import com.sydato.android.ui.adapter.ChooserAdapter;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.PermissionsUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChooserView implements ChooserDialogFragment.ChooserDialogListener {
    private Context context;
    private ChooserActivity activity;
    private List<DisplayResolveInfo> intentActivities;
    private Intent targetIntent;
    private Intent launchIntent;

    /**
     * The context must be a ChooserActivity; the cast throws otherwise.
     */
    public ChooserView(Context context, Intent targetIntent, List<DisplayResolveInfo> intentActivities) {
        this.context = context;
        this.targetIntent = targetIntent;
        this.activity = (ChooserActivity) context;
        this.intentActivities = intentActivities;
    }

    public void initView() {
        launchChooserIntent();
    }

    /**
     * Dialog callback. The app is started first, then the choice is tracked.
     */
    @Override
    public void onLaunchIntent(int position) {
        startApplicationFromIntent(position);
        trackChooserChoice(position);
    }

    @Override
    public void onCancelLaunch() {
        activity.finish();
        cancelTracking();
    }

    /**
     * Starts the stored launchIntent if one was set and finishes the activity either way.
     */
    public void startFromLaunchIntent() {
        if (launchIntent != null) {
            activity.startActivity(launchIntent);
        }

        activity.finish();
    }

    private void launchChooserIntent() {
        if (intentActivities.size() == 1) {
            // Launch directly into the only possible app
            startApplicationFromIntent(0);
        } else if (intentActivities.size() > 1) {
            // Launch into user chosen app
            showChooser();
        } else {
            activity.finish();
        }
    }

    /**
     * onIntentSelected must run first because it sets launchIntent, which the camera check reads.
     * When camera permission is missing, the request is shown and the activity is not finished, so
     * launchIntent stays stored for startFromLaunchIntent.
     */
    private void startApplicationFromIntent(int position) {
        ResolveInfo ri = intentActivities.get(position).getResolveInfo();
        Intent intent = intentForPosition(position);
        onIntentSelected(ri, intent);

        if (PermissionsUtil.isUseCameraRequest(launchIntent)) {
            if (PermissionsUtil.hasCameraPermission(context)) {
                startFromLaunchIntent();
            } else {
                PermissionsUtil.showCameraRequest(activity);
            }
        } else {
            startFromLaunchIntent();
        }
    }

    private void showChooser() {
        ChooserAdapter adapter = new ChooserAdapter(activity, R.layout.resolve_list_item, intentActivities);
        ChooserDialogFragment chooserDialogFragment = ChooserDialogFragment.create(targetIntent.getStringExtra(Intent.EXTRA_TITLE), adapter);
        chooserDialogFragment.setListener(this);
        chooserDialogFragment.show(activity.getSupportFragmentManager(), "Chooser");
    }

    /**
     * Copies the candidate's own intent, falling back to the target intent. FORWARD_RESULT passes
     * the launched activity's result back to whoever started the chooser. The component is then
     * set so the intent goes only to the chosen activity.
     */
    private Intent intentForPosition(int position) {
        DisplayResolveInfo dri = intentActivities.get(position);
        Intent intent = new Intent(dri.getOriginalIntent() != null
                ? dri.getOriginalIntent()
                : targetIntent);

        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
                        | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
        );

        ActivityInfo ai = dri.getResolveInfo().activityInfo;
        intent.setComponent(new ComponentName(
                ai.applicationInfo.packageName, ai.name));
        return intent;
    }

    /**
     * Builds an IntentFilter describing how the chosen activity matched: action, categories plus
     * DEFAULT, and then either the MIME type or scheme, authority and path. It ends by storing the
     * intent as launchIntent.
     */
    private void onIntentSelected(ResolveInfo ri, Intent intent) {
        IntentFilter filter = new IntentFilter();
        if (intent.getAction() != null) {
            filter.addAction(intent.getAction());
        }
        Set<String> categories = intent.getCategories();
        if (categories != null) {
            for (String cat : categories) {
                filter.addCategory(cat);
            }
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Keeps only the category bits of the resolver match to tell a type match from a scheme or
        // path match.
        int cat = ri.match & IntentFilter.MATCH_CATEGORY_MASK;
        Uri data = intent.getData();
        if (cat == IntentFilter.MATCH_CATEGORY_TYPE) {
            String mimeType = intent.resolveType(context);
            if (mimeType != null) {
                try {
                    filter.addDataType(mimeType);
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    Log.w("ResolverActivity", e);
                    // A malformed MIME type nulls the filter, which skips all the data-specific
                    // steps below.
                    filter = null;
                }
            }
        }
        if (data != null && data.getScheme() != null && filter != null) {
            // We need the data specification if there was no type,
            // OR if the scheme is not one of our magical "file:"
            // or "content:" schemes (see IntentFilter for the reason).
            if (cat != IntentFilter.MATCH_CATEGORY_TYPE
                    || (!"file".equals(data.getScheme()) && !"content".equals(data.getScheme()))) {
                filter.addDataScheme(data.getScheme());

                // Look through the resolved filter to determine which part
                // of it matched the original Intent.
                Iterator<IntentFilter.AuthorityEntry> aIt = ri.filter.authoritiesIterator();
                if (aIt != null) {
                    while (aIt.hasNext()) {
                        IntentFilter.AuthorityEntry a = aIt.next();
                        if (a.match(data) >= 0) {
                            int port = a.getPort();
                            filter.addDataAuthority(a.getHost(),
                                    port >= 0 ? Integer.toString(port) : null);
                            break;
                        }
                    }
                }
                // Stops at the first path pattern that matches; a URI without a path adds no path.
                Iterator<PatternMatcher> pIt = ri.filter.pathsIterator();
                if (pIt != null) {
                    String path = data.getPath();
                    while (path != null && pIt.hasNext()) {
                        PatternMatcher p = pIt.next();
                        if (p.match(path)) {
                            filter.addDataPath(p.getPath(), p.getType());
                            break;
                        }
                    }
                }
            }
        }
        // Stored whatever happened to the filter above.
        launchIntent = intent;
    }

    /**
     * Rebuilds the intent from the same source as the launch, but without the flags or component,
     * since only its action and type are inspected.
     */
    private void trackChooserChoice(int position) {
        DisplayResolveInfo dri = intentActivities.get(position);
        Intent intent = new Intent(dri.getOriginalIntent() != null
                ? dri.getOriginalIntent()
                : targetIntent);

        trackPhotoUploadMode(intent);
        trackShare(intent, dri.getDisplayLabel().toString());
    }

    /**
     * Removes the pending share event so it is never sent for a cancelled chooser.
     */
    private void cancelTracking() {
        AnalyticsTrackerUtil.dequeueTrackingEvent("SocialShare");
    }

    private void trackPhotoUploadMode(Intent intent) {
        String action = intent.getAction();
        String mode = "";

        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            mode = "camera";
        } else if (Intent.ACTION_GET_CONTENT.equals(action) && "image/*".equals(intent.getType())) {
            mode = "album";
        }

        if (!TextUtils.isEmpty(mode)) {
            AnalyticsTrackerUtil.enqueueTrackingEvent(new TrackerEventBuilder()
                    .setEvent("PhotoUpload")
                    .addProperty("mode", mode)
                    .build()
            );

        }
    }

    /**
     * Only a plain-text ACTION_SEND counts as a share. It completes the already queued
     * "SocialShare" event with the chosen app's label as the platform and sends it. If no event
     * was queued, nothing is tracked.
     */
    private void trackShare(Intent intent, String name) {
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(intent.getType())) {
            TrackerEvent trackerEvent = AnalyticsTrackerUtil.dequeueTrackingEvent("SocialShare");
            if (trackerEvent != null) {
                AnalyticsTrackerUtil.trackEvent(trackerEvent.addProperty("platform", name));
            }
        }
    }
}
