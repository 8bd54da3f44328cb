/*
 * Starts an update check for one guide. The guide is either bound at construction or found from
 * its id when the check runs. Each check registers an UpdateHandler for the guide on
 * UpdateController, then sends a GET for the guide's version document and hands the reply to
 * VersionCheckHandler. The requested flag passes through unchanged and marks the check as implicit
 * or explicit.
 */
package com.sydato.android.messaging;

import android.content.Context;
import android.os.Bundle;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.network.ServiceRequest;
import com.sydato.android.network.UpdateController;
import com.sydato.android.network.UpdateHandler;
import com.sydato.android.network.VersionCheckHandler;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * Runs a guide's update check: fetches the guide's version from the static host and lets
 * VersionCheckHandler start UpdateController when it differs. Progress and the end of the update
 * come back on the bus as GuideUpdateProgress / GuideUpdateFinished through UpdateHandler.
 * An implicit check (on resume) is silent when nothing is new; an explicit one (menu) says so.
 */
public class GuideActivityUpdater {

    private final Context context;
    private final long guideId;
    private final Guide guide;

    public GuideActivityUpdater(Context context, Guide guide) {
        this.context = context;
        this.guide = guide;
        // The id is copied out once, so this field holds a value for both constructors.
        this.guideId = guide.getGuideId();
    }

    public GuideActivityUpdater(Context context, long guideId) {
        this.context = context;
        // A null guide makes check look the guide up from guideId each time it runs.
        this.guide = null;
        this.guideId = guideId;
    }

    public void updateImplicit() {
        check(false);
    }

    public void updateExplicit() {
        check(true);
    }

    /**
     * requested is false from updateImplicit and true from updateExplicit. It is passed unchanged
     * to VersionCheckHandler.
     */
    private void check(boolean requested) {
        // The guide is looked up at check time when only its id was given, so an updated guide
        // set is used; a guide no longer downloaded is not checked.
        Guide current = guide != null ? guide : GuideSet.get().getDownloadedWithId((int) guideId);
        // Without a downloaded guide or a summary the method returns before registering a handler
        // or sending a request, so nothing reaches the bus.
        if (current == null || current.getSummary() == null) {
            return;
        }
        GuideSummary summary = current.getSummary();
        String productIdentifier = current.getProductIdentifier();
        // This is set before the request is built, so the handler for this guide is already in
        // place when the version reply is handled.
        UpdateController.setUpdateGuideHandler(new UpdateHandler(current.getGuideId(), context));
        // Worked example: with static host H and product identifier P, the URL is
        // H/service/P/version.json.
        String url = String.format("%s/service/%s/version.json", Settings.getStaticHost(context), productIdentifier);
        // The request has no parameters (an empty Bundle). Its tag is "version" followed by the
        // product identifier, so each guide's check has its own tag.
        new ServiceRequest(url, new Bundle(), context, "GET", "version" + productIdentifier,
                new VersionCheckHandler(summary, requested, context));
    }
}
