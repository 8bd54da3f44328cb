/*
 * Drives the download button: it starts, cancels or launches a guide and turns download callbacks
 * and bus events into view updates. A tap goes through handleDownloadAction, which either launches
 * an already downloaded guide, cancels the running adapter or builds a new adapter. The adapter
 * then reports back through the DownloadGuide.Listener methods, and progress and size events from
 * the default EventBus update the current GuideDownloading record. Starting and cancelling a
 * download also queue analytics events keyed by product identifier.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.messaging.event.GuideSaveProgress;
import com.sydato.android.messaging.event.GuideSizeReceived;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.network.GuideDownloadAdapter;
import com.sydato.android.network.PrivateGuideDownloadBuilder;
import com.sydato.android.network.PublicGuideDownloadBuilder;
import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GuideDownloading;
import com.sydato.android.util.GuideSet;

public class DownloadButtonPresenter implements DownloadGuide.Listener {

    /**
     * The view, the details context and the hosting activity are fixed at construction; adapter
     * and downloading change over one download.
     */
    private DownloadButton view;
    private DownloadDetailsContext detailsContext;
    /**
     * A non-null adapter means a download was requested and not yet cancelled, which is how a
     * second tap is read as cancel.
     */
    private GuideDownloadAdapter adapter;
    private GuideDownloading downloading;
    private DownloadDetailsActivity activity;

    public DownloadButtonPresenter(DownloadButton view) {
        this.view = view;
        this.detailsContext = (DownloadDetailsContext) view.getContext();
        // This assumes the details context wraps the details activity directly.
        this.activity = (DownloadDetailsActivity) this.detailsContext.getBaseContext();
    }

    /**
     * Events for other products are ignored, and nothing happens until onDownloadStarted has
     * created the downloading record.
     */
    public void onEventMainThread(GuideSaveProgress event) {
        if (downloading != null) {
            String productIdentifier = event.productIdentifier;
            if (productIdentifier.equals(downloading.getProductIdentifier())) {
                downloading.setDownloaded(event.downloaded);
                showGuideDownloading(downloading);
            }
        }
    }

    public void onEventMainThread(GuideSizeReceived event) {
        if (downloading != null) {
            String productIdentifier = event.productIdentifier;
            if (productIdentifier.equals(downloading.getProductIdentifier())) {
                downloading.setSize(event.size);
            }
        }
    }

    @Override
    public void onDownloadStarted(String productIdentifier, long eventId, long orgId) {
        // The event id is narrowed to int here, so ids above Integer.MAX_VALUE would wrap.
        downloading = new GuideDownloading(productIdentifier, (int) eventId, "", orgId);
        // A guide redeemed by code is known by id only from here on; launching it needs the id.
        detailsContext.getDownloadDetails().setId(eventId);
        // Queuing the download event also drops the pending view-cancel event that the activity
        // queued on open.
        createDownloadEvent(eventId, productIdentifier, orgId);
        TrackedSessionManager.getInstance(null).startSession(productIdentifier);
    }

    @Override
    public void onDownloadCancelled(String productIdentifier, long guideId, long orgId) {
        cancelDownloadEvent(guideId, productIdentifier, orgId);
    }

    @Override
    public void onDownloadFinished(String productIdentifier, long eventId) {
        // Only launches while the activity is still alive; if it is already finishing, the
        // finished download is not opened.
        if (!activity.isFinishing()) {
            launchGuide();
        }
    }

    @Override
    public void onDownloadError(String productIdentifier, long eventId, String message) {
        // Only the progress record is cleared; the adapter is kept, so the next tap goes to the
        // cancel branch.
        downloading = null;
    }

    /**
     * The order matters: a downloaded guide launches even if an adapter exists, and only when no
     * adapter exists is a new download started.
     */
    public void handleDownloadAction() {
        long guideId = detailsContext.getId();
        if (alreadyExists(guideId)) {
            launchGuide();
        } else if (adapter != null) {
            cancelDownload();
        } else {
            initiateDownload();
        }
    }

    public boolean isDownloading() {
        return downloading != null;
    }

    /**
     * Only switches the label to "view guide" and never resets it, so a guide that is not
     * downloaded keeps the layout's text.
     */
    protected void viewUpdate() {
        long guideId = detailsContext.getId();
        if (alreadyExists(guideId)) {
            view.setDownloadedText();
        }
    }

    @SuppressWarnings({"RedundantCast"})
    private void initiateDownload() {
        String code = detailsContext.getCode();
        GuideDetails guideDetails = detailsContext.getDownloadDetails();

        // Details already fetched skip a lookup; otherwise an empty code means a public guide by
        // id and a non-empty one a private guide by redeem code. (The activity always makes a
        // details object, so whether details were handed over decides.)
        if (detailsContext.wasDetailsProvided()) {
            // Pre-fetched details go straight to the adapter; otherwise a builder is chosen, so id
            // 42 with no code uses the public builder and any code uses the private one.
            adapter = new GuideDownloadAdapter(detailsContext, guideDetails);
        } else {
            adapter = new GuideDownloadAdapter(detailsContext, TextUtils.isEmpty(code) ?
                    //Public guide
                    new PublicGuideDownloadBuilder((int) detailsContext.getId(), detailsContext.getBaseContext()) :
                    //Guide redeemed via redeem code
                    new PrivateGuideDownloadBuilder(code, detailsContext.getBaseContext())
            );
        }
        adapter.setDownloadListener(this);
        // The listener has to be set before requesting, so that the start callback reaches this
        // presenter.
        adapter.requestDownload();
    }

    private void cancelDownload() {
        if (adapter != null) {
            adapter.cancelDownload();
            adapter = null;
            // Clearing both fields makes isDownloading false and lets the next tap start a fresh
            // download.
            downloading = null;
        }
    }

    private void showGuideDownloading(GuideDownloading guide) {
        float progress = guide.getDownloaded();
        // Zero or negative progress is skipped, so the bar keeps its last value until real
        // progress arrives.
        if (progress > 0) {
            view.setProgress(progress);
        }
    }

    private boolean alreadyExists(long guideId) {
        // The long id is narrowed to int to match the guide set's keys, and the guide counts as
        // present only when the set holds it and also has a downloaded entry for it.
        int id = (int) guideId;
        return GuideSet.get().contains(id) && GuideSet.get().getDownloadedWithId(id) != null;
    }

    private String getLaunchString(long guideId) {
        return !TextUtils.isEmpty(detailsContext.getLaunchUri()) ? detailsContext.getLaunchUri() : ("gb://guide/" + guideId);
    }

    private void launchGuide() {
        Intent launchIntent = UriLauncher.getIntent(getLaunchString(detailsContext.getId()), detailsContext.getBaseContext());

        //Override the typical activity transition animation
        Bundle options = ActivityOptionsCompat.makeCustomAnimation(detailsContext.getBaseContext(), R.anim.slide_in_from_bottom, R.anim.hold).toBundle();
        // The guide slides in from the bottom while this screen holds still, and the screen then
        // finishes without its own slide-out.
        ActivityCompat.startActivity(activity, launchIntent, options);
        activity.finishNoAnimation();
    }

    private void createDownloadEvent(long eventId, String productIdentifier, long organizationID) {
        String context = "";
        String categoryName = "";
        Intent intent = activity.getIntent();
        if (intent != null) {
            context = intent.getStringExtra(DownloadDetailsActivity.DOWNLOAD_CONTEXT);
        }

        // An empty context is reported as root; a context that is a category name moves into
        // category_name and becomes browse, and other contexts pass through as they are.
        if (TextUtils.isEmpty(context)) {
            context = "root";
        } else if (!AnalyticsTrackerUtil.isNonCategoryName(context)) {
            categoryName = context;
            context = "browse";
        }

        AnalyticsTrackerUtil.dequeueTrackingEvent("GuideDownloadViewCancel");

        TrackerEventBuilder builder = new TrackerEventBuilder()
                .setEvent("GuideDownload")
                .addProperty("guide_id", eventId)
                .addProperty("download_method", context)
                .addProperty("detail_view_presented", true)
                .addProperty("did_complete", true);

        TrackerEvent event = builder.build();
        // The organization id is only added when it is positive, so the -1 "unknown" value is left
        // out.
        if (organizationID > 0) {
            event.addProperty("organization_id", organizationID);
        }

        if (!TextUtils.isEmpty(categoryName)) {
            event.addProperty("category_name", categoryName);
        }
        // Queued under the product identifier rather than tracked at once, so it can be matched to
        // that guide later.
        AnalyticsTrackerUtil.enqueueTrackingEvent(productIdentifier, event);
    }

    private void cancelDownloadEvent(long eventId, String productIdentifier, long organizationID) {
        String context = "";
        String categoryName = "";
        Intent intent = activity.getIntent();
        if (intent != null) {
            context = intent.getStringExtra(DownloadDetailsActivity.DOWNLOAD_CONTEXT);
        }

        if (TextUtils.isEmpty(context)) {
            context = "root";
        } else if (!AnalyticsTrackerUtil.isNonCategoryName(context)) {
            categoryName = context;
            context = "browse";
        }

        TrackerEventBuilder builder = new TrackerEventBuilder()
                .setEvent("GuideDownloadViewCancel")
                .addProperty("guide_id", eventId)
                .addProperty("download_method", context)
                .addProperty("detail_view_presented", true)
                .addProperty("did_complete", false);

        TrackerEvent event = builder.build();
        if (organizationID > 0) {
            event.addProperty("organization_id", organizationID);
        }

        if (!TextUtils.isEmpty(categoryName)) {
            event.addProperty("category_name", categoryName);
        }
        // Unlike the start event, cancelling leaves any queued view-cancel event in place.
        AnalyticsTrackerUtil.enqueueTrackingEvent(productIdentifier, event);
    }
}
