/*
 * Build for the enterprise type; initializeBuild does nothing. launchApp shows the agreement
 * splash when one is configured and not yet accepted, and otherwise opens DiscoveryActivity. On
 * either path it then checks Util.doOnce with a fixed key before sending a bundled GuideDownload
 * analytics event for each installed guide.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sydato.android.app.activity.AgreementSplashActivity;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.Util;

public class EnterpriseBuild extends Build {

    protected EnterpriseBuild(Context context) {
        super(context);
    }

    @Override
    public void initializeBuild() {
        //noop
    }

    /**
     * Launches the Enterprise User Agreement if this app uses one and it has not been accepted.
     *
     * Otherwise, launches the normal Guidebook "Discovery Page".
     */
    @Override
    public void launchApp() {
        if (isAgreementSplashEnabled() && !isAgreementAccepted()) {
            AgreementSplashActivity.start(getContext());
        } else {
            startMainActivity(getContext());
        }

        // Runs after either launch path, guarded by Util.doOnce under the "BUNDLED_GUIDE_DOWNLOAD"
        // key.
        if (Util.doOnce("BUNDLED_GUIDE_DOWNLOAD", getContext())) {
            trackBundledGuideDownload();
        }
    }

    private boolean isAgreementSplashEnabled() {
        // Requires both the enterprise build type and a non-empty agreement_url.
        return isEnterprise(getContext())
                && hasAgreementSplash(getContext());
    }

    private boolean isAgreementAccepted() {
        SharedPreferences prefs = getContext().getSharedPreferences(
                "splash", Context.MODE_PRIVATE);
        // Defaults to false, so the splash keeps showing until "agreed" is stored as true in the
        // "splash" preferences.
        return prefs.getBoolean("agreed", false);
    }

    /**
     * Send a GuideDownload event for each bundled guide that has been installed.
     */
    private void trackBundledGuideDownload() {
        GuideSet gs = GuideSet.get();
        // A null or empty guide set sends nothing.
        if ((gs != null) && (gs.size() > 0)) {
            for (Guide g : gs) {
                // Each event marks the guide as bundled, completed and shown without a detail
                // view, and is tracked under GlobalsUtil.GUIDE_OWNER_ID.
                AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder().
                        setEvent("GuideDownload").
                        addProperty("guide_id", g.getGuideId()).
                        addProperty("download_method", "bundled").
                        addProperty("download_duration", "bundled").
                        addProperty("detail_view_presented", false).
                        addProperty("did_complete", true).
                        build(), GlobalsUtil.GUIDE_OWNER_ID);
            }
        }
    }

    public static void startMainActivity(Context context){
        // A plain explicit intent with no flags; the given context must be able to start an
        // activity.
        Intent intent = new Intent(context, DiscoveryActivity.class);
        context.startActivity(intent);
    }
}
