/*
 * Holds the launch setup for a single place: the inherited NewIntentFactory builds the PoiActivity
 * intent, and the one override decides how the id is put into it.
 */
package com.sydato.android.controller;

import com.sydato.android.app.activity.guide.details.poi.PoiActivity;
import com.sydato.android.controller.urilauncher.NewIntentFactory;

/**
 * poi/info module: PoiActivity with the poi id as a string "id" extra.
 */
public class PoiIntentFactory extends NewIntentFactory {
    public PoiIntentFactory() {
        super(PoiActivity.class);
    }

    /**
     * Always true here, so every place intent carries the id in the string form.
     */
    @Override
    protected boolean castIdToString() {
        return true;
    }
}
