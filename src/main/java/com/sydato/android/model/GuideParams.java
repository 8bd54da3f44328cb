/*
 * Carries a guide id between screens through Bundles and Intent extras, and resolves it to a
 * downloaded guide. toBundle writes the id as an int, which the Bundle constructor reads back, and
 * setAsExtras copies that bundle onto an intent.
 */
package com.sydato.android.model;

import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * The guide a screen is opened for, carried as the "guideId" int extra (menu-item cards and the
 * tour conclusion put it as a String). Subclasses add their own values in toBundle.
 */
public class GuideParams {

    private static final String PARAM_GUIDE_ID = "guideId";

    private final int guideId;

    public GuideParams(int guideId) {
        this.guideId = guideId;
    }

    /**
     * A missing id reads as 0, for which getGuide finds no guide; a null bundle throws.
     */
    public GuideParams(Bundle arguments) {
        Object guideId = arguments.get(PARAM_GUIDE_ID);
        // A String value is parsed, so "12" becomes 12, and a non-numeric string throws
        // NumberFormatException. Any other value is read with getInt.
        this.guideId = guideId instanceof String ? Integer.parseInt((String) guideId) : arguments.getInt(PARAM_GUIDE_ID);
    }

    /**
     * The downloaded guide with this id, or null when there is none.
     */
    public Guide getGuide() {
        return GuideSet.get().getDownloadedWithId(guideId);
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt(PARAM_GUIDE_ID, guideId);
        return b;
    }

    public void setAsExtras(Intent intent) {
        intent.putExtras(toBundle());
    }
}
