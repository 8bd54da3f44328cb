/*
 * Wraps a base context so that it also carries the guide's DownloadDetails and whether those
 * details were passed in. Views inflated through it cast their context to this type to read the
 * id, redeem code and launch URI without going back to the activity.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Context;

import com.sydato.android.activity.CustomContext;

public class DownloadDetailsContext extends CustomContext {

    /**
     * The details object is shared, so changes made through getDownloadDetails, such as the
     * presenter setting the id, show up in getId.
     */
    private final DownloadDetails guide;
    private final boolean detailsProvided;

    public DownloadDetailsContext(Context base, DownloadDetails guide, boolean detailsProvided) {
        super(base);
        this.guide = guide;
        this.detailsProvided = detailsProvided;
    }

    public DownloadDetails getDownloadDetails() {
        return guide;
    }

    public long getId() {
        return guide.getId();
    }

    public boolean wasDetailsProvided() {
        return detailsProvided;
    }

    public String getCode() {
        return guide.getCode();
    }

    public String getLaunchUri() {
        return guide.getLaunchUri();
    }
}
