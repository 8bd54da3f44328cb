/*
 * Shows a guide's details before it is downloaded and hosts the download button and header views.
 * It can be opened with a details object passed as a sticky EventBus event, or with a guide id and
 * launch URI from a link, or with a redeem code. onCreate merges these inputs into one
 * DownloadDetails, wraps it in a DownloadDetailsContext and inflates the layout through that
 * context so the child views can reach the details. On first creation it tracks a page view and
 * queues a view-cancel analytics event, which the download presenter drops when a download starts.
 * Finishing plays a slide-out animation unless finishNoAnimation is used.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.activity.LayoutInterceptor;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.mapview.LocationViewCompat;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.GuideSet;

import de.greenrobot.event.EventBus;

public class DownloadDetailsActivity extends ObservableActivity {

    private static final String GUIDE_ID = "guideId";
    private static final String PARAM_LAUNCH_URI = "LAUNCH_URI";
    private static final String REDEEM_CODE = "redeemCode";

    public static final String DOWNLOAD_CONTEXT = "DOWNLOAD_CONTEXT";

    /**
     * Decides whether finish() animates first; it turns false before the animation runs, so the
     * later call really finishes.
     */
    private boolean animateFirst = true;

    private View rootView;
    private LocationViewCompat locationMapView;
    /**
     * True only when details came in through the sticky event, which lets the presenter skip a
     * network lookup.
     */
    private boolean detailsProvided = false;

    private DownloadDetails downloadDetails;

    private String code;
    private String launchString;
    private String downloadContext;
    private long guideId;
    private long ownerId;
    private Context context;

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hiding the root view before finishing stops the slid-out layout from flashing back
            // for one frame.
            rootView.setVisibility(View.GONE);
            finish();
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public static void start(Context context, GuideDetails guideDetails) {
        Intent i = new Intent(context, DownloadDetailsActivity.class);
        // The details travel as a sticky bus event rather than as an intent extra, and onCreate
        // removes that event.
        transferDetails(guideDetails);
        context.startActivity(i);
    }

    public static Intent makeIntent(Context context, GuideDetails guideDetails) {
        Intent i = new Intent(context, DownloadDetailsActivity.class);
        transferDetails(guideDetails);
        return i;
    }

    /**
     * Link opens are reported with the download context "link" and carry their own launch URI.
     */
    public static Intent makeIntent(int guideId, String launchString, Context context) {
        final Intent i = new Intent(context, DownloadDetailsActivity.class);
        i.putExtra(PARAM_LAUNCH_URI, launchString);
        i.putExtra(GUIDE_ID, guideId);
        i.putExtra(DOWNLOAD_CONTEXT, "link");
        return i;
    }

    /**
     * Redeem code opens are reported as "code", and the presenter uses the code to pick the
     * private download path.
     */
    public static Intent makeIntent(String code, Context context) {
        final Intent i = new Intent(context, DownloadDetailsActivity.class);
        i.putExtra(REDEEM_CODE, code);
        i.putExtra(DOWNLOAD_CONTEXT, "code");
        return i;
    }


    public static void transferDetails(GuideDetails guideDetails) {
        DownloadDetails downloadDetails = new DownloadDetails();
        downloadDetails.transferFrom(guideDetails);
        // A sticky post means the activity finds the details even though it is created after this
        // call.
        EventBus.getDefault().postSticky(downloadDetails);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Intent extras are read before the sticky details, because the details step overwrites
        // the id and code with these values.
        DownloadDetails downloadDetails = extractPassedData();

        setView(downloadDetails);
        locationMapView = (LocationViewCompat) findViewById(R.id.locationmap);

        setMapViewParams();
        locationMapView.onCreate(savedInstanceState);
        rootView = findViewById(R.id.rootView);
        // Tracking only on first creation keeps a rotation from counting a second view or queuing
        // a second cancel event.
        if (savedInstanceState == null) {
            trackPageView();
            prepareTrackingDownloadViewCancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        locationMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong(GUIDE_ID, guideId);
        outState.putString(REDEEM_CODE, code);
        outState.putString(PARAM_LAUNCH_URI, launchString);
        outState.putString(DOWNLOAD_CONTEXT, downloadContext);

        // The details are posted sticky again so that a recreated activity can remove them in
        // onCreate.
        EventBus.getDefault().postSticky(downloadDetails);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the restored values update the fields but not the details
        // already given to the views.
        guideId = savedInstanceState.getLong(GUIDE_ID);
        code = savedInstanceState.getString(REDEEM_CODE);
        launchString = savedInstanceState.getString(PARAM_LAUNCH_URI);
        downloadContext = savedInstanceState.getString(DOWNLOAD_CONTEXT);
    }

    private DownloadDetails extractPassedData() {
        extractIntentExtras();
        return extractDownloadDetails();
    }

    private void extractIntentExtras() {
        if (getIntent() != null) {
            // The id is stored as an int extra; without it the guide id is -1.
            guideId = getIntent().getIntExtra(GUIDE_ID, -1);
            launchString = getIntent().getStringExtra(PARAM_LAUNCH_URI);
            code = getIntent().getStringExtra(REDEEM_CODE);
            downloadContext = getIntent().getStringExtra(DOWNLOAD_CONTEXT);
        }
    }

    private DownloadDetails extractDownloadDetails() {
        // The sticky event is removed whether or not it is used, so stale details cannot reach a
        // later open.
        downloadDetails = EventBus.getDefault().removeStickyEvent(DownloadDetails.class);
        // Link and redeem code opens carry their own guide, so leftover details are not used.
        if (getIntent() != null && (getIntent().hasExtra(GUIDE_ID) || getIntent().hasExtra(REDEEM_CODE))) {
            downloadDetails = null;
        }

        if (downloadDetails != null) {
            detailsProvided = true;
            // Provided details replace the id read from the intent.
            guideId = downloadDetails.getId();
        }else{
            detailsProvided = false;
            downloadDetails = new DownloadDetails();
        }
        // A missing owner becomes -1, which the presenter leaves out of its download events and
        // which the page view still reports.
        ownerId = (downloadDetails != null && downloadDetails.getOwnerId() != null) ? downloadDetails.getOwnerId() : -1;
        downloadDetails.setId(guideId);
        downloadDetails.setCode(code);
        downloadDetails.setLaunchUri(launchString);

        return downloadDetails;
    }


    private void setView(DownloadDetails details) {
        View view = createView(details);
        setContentView(view);
    }

    private View inflate(DownloadDetailsContext acontext, LayoutInflater inflater, ViewGroup parent, int resource) {
        // Inflating through the wrapped inflater is what gives every child view the
        // DownloadDetailsContext they cast to.
        LayoutInflater customInflater = acontext.wrap(inflater);
        LayoutInterceptor.apply(customInflater);

        // The decor view only supplies layout parameters; passing false keeps the view from being
        // attached before setContentView.
        return customInflater.inflate(resource, parent, false);
    }


    private View createView(DownloadDetails details) {
        DownloadDetailsContext context = new DownloadDetailsContext(this.context, details, detailsProvided);

        return inflate(
                context,
                getLayoutInflater(),
                (ViewGroup) getWindow().getDecorView(),
                R.layout.activity_download_details
        );
    }


    private void trackPageView() {
        String context = TextUtils.isEmpty(downloadContext) ? "root" : downloadContext;

        TrackerEvent trackerEvent = new TrackerEventBuilder()
                .setEvent("GuideDownloadDetailView")
                .addProperty("guide_id", guideId)
                .addProperty("context", context)
                .addProperty("organization_id", ownerId)
                .build();

        AnalyticsTrackerUtil.trackEvent(trackerEvent);
    }

    private void prepareTrackingDownloadViewCancel() {
        // Queues the cancel event only for guides that are not yet downloaded, and only when none
        // is already queued, so repeated opens do not stack events.
        if ((GuideSet.get().getDownloadedWithId((int) guideId) == null) && !AnalyticsTrackerUtil.isTrackingEventQueued("GuideDownloadViewCancel")) {
            String context = TextUtils.isEmpty(downloadContext) ? "root" : downloadContext;

            TrackerEvent event = new TrackerEventBuilder()
                    .setEvent("GuideDownloadViewCancel")
                    .addProperty("guide_id", guideId)
                    .addProperty("organization_id", ownerId)
                    .addProperty("context", context)
                    .build();

            if (!TextUtils.isEmpty(code)) {
                event.addProperty("redeem_code", code);
            }

            // Queued under the owner id, while the presenter's events are queued under the product
            // identifier.
            AnalyticsTrackerUtil.enqueueTrackingEvent(event, ownerId);
        }
    }

    @Override
    public void finish() {
        if (animateFirst) {
            animateFirst = false;
            // The first call starts the slide-out, and its end listener calls finish again, which
            // then reaches super.finish.
            animateFinish();
        } else {
            super.finish();
        }
    }

    /**
     * Clearing the flag first makes finish close at once, so the presenter's own launch animation
     * is not covered by the slide-out.
     */
    public void finishNoAnimation() {
        animateFirst = false;
        finish();
    }

    private void animateFinish() {
        locationMapView.hideLocationViewCompat();
        Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_out_to_bottom);
        anim.setAnimationListener(animationListener);
        rootView.startAnimation(anim);
    }

    private void setMapViewParams() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) locationMapView.getLayoutParams();
        // An empty location view wraps its content; otherwise the map is given a fixed height of
        // 100dp.
        params.height = locationMapView.isEmptyLocationView() ? LinearLayout.LayoutParams.WRAP_CONTENT : DisplayUtil.dpToPx(this, 100);
        locationMapView.setLayoutParams(params);
    }
}
