/*
 * Rotates sponsor banners while the drawer is open and opens the shown sponsor's link on a tap.
 * setDrawerOpen starts or stops a Runnable that reposts itself; each run asks SponsorPersistence
 * for the sponsor after the current one, loads its image from the guide bundle and logs a
 * presented event. The sponsor field is shared by the rotation, the click handler and the
 * analytics call. The view must be inflated in a ContainerActivity, whose guideId it reads.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.GuideSponsor;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SponsorPersistence;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Sponsor banner at the foot of the guide drawer. While the drawer is open it shows the guide's
 * sponsors in turn; a tap opens the sponsor's link. Hidden when the guide has no sponsors.
 */
public class SponsorView extends ImageView implements View.OnClickListener {
    private static final long ROTATE_MILLIS = 5000;

    private final long guideId;
    private SponsorPersistence sponsorPersistence;
    private GuideSponsor sponsor;
    private boolean drawerOpen;

    private final Runnable rotate = new Runnable() {
        @Override
        public void run() {
            showNext();
            // The loop ends when the drawer is closed or no sponsor comes back. A later
            // setDrawerOpen(true) starts it again.
            if (drawerOpen && sponsor != null) {
                postDelayed(this, ROTATE_MILLIS);
            }
        }
    };

    public SponsorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        guideId = ((ContainerActivity) context).guideId;
        setOnClickListener(this);
        setVisibility(GONE);
    }

    public void setDrawerOpen(boolean open) {
        // A repeated call with the same state is ignored, so a second open cannot start a second
        // loop.
        if (open == drawerOpen) {
            return;
        }
        drawerOpen = open;
        // Pending runs are dropped on both open and close. Opening then shows the next sponsor at
        // once instead of after five seconds.
        removeCallbacks(rotate);
        if (open) {
            rotate.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the rotation so no run stays posted after the view leaves the window.
        removeCallbacks(rotate);
        super.onDetachedFromWindow();
    }

    private void showNext() {
        if (sponsorPersistence == null) {
            // Created on the first run, from the guide's session store.
            sponsorPersistence = new SponsorPersistence(Persistence.GUIDE_SESSION.get(guideId));
        }
        // Passing the shown sponsor's id (0 before any has been shown) asks for the one after it.
        // A null result hides the banner and ends the loop.
        sponsor = sponsorPersistence.next(guideId, sponsor == null ? 0 : sponsor.getId());
        // A sponsor without an image file is hidden as well, but the loop still moves on to the
        // next one.
        final File image = sponsor == null ? null : getImageFile(sponsor.getImage());
        if (image == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        Picasso.with(getContext()).load(image).into(this);
        track(AnalyticsTrackerUtil.EVENT_NAME_SPONSOR_BANNER_AD_PRESENTED);
    }

    private File getImageFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        final Guide guide = GuideSet.get().getDownloadedWithId((int) guideId);
        return guide == null ? null : Persistence.BUNDLE_PERSISTENCE.get(guideId).getImageAsFile(guide.getProductIdentifier(), name);
    }

    /**
     * App links go through the uri launcher; any other link opens in the browser.
     */
    @Override
    public void onClick(View v) {
        if (sponsor == null || TextUtils.isEmpty(sponsor.getUrl())) {
            return;
        }
        track(AnalyticsTrackerUtil.EVENT_NAME_SPONSOR_BANNER_AD_TAPPED);
        final String url = sponsor.getUrl();
        // UriLauncher gets the first try. Only when it declines is the url handed to any app that
        // views it; with no such app installed, the tap is just logged.
        if (!UriLauncher.launch(url, getContext())) {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.w("SponsorView", "No app for " + url);
            }
        }
    }

    private void track(String event) {
        // Reads sponsor without a null check; both callers reach this only while a sponsor is set.
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent(event)
                .addProperty("guide_id", guideId)
                .addProperty("sponsor_id", sponsor.getId())
                .build());
    }
}
