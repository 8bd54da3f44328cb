/*
 * Build variant for the multi-guide app; launching starts DiscoveryActivity from the context given
 * at construction, and initialisation does nothing.
 */
package com.sydato.android.controller;

import android.content.Context;

import com.sydato.android.app.activity.discovery.DiscoveryActivity;

/**
 * The normal multi-guide build: guides are found and downloaded on the discovery screen.
 */
public class NormalBuild extends Build {

    protected NormalBuild(Context context) {
        super(context);
    }

    @Override
    public void initializeBuild() {
        // The guide set is loaded by the application; nothing is bundled.
    }

    @Override
    public void launchApp() {
        DiscoveryActivity.start(getContext());
    }
}
