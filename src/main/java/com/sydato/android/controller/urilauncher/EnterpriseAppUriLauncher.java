/*
 * Opens the discovery screen for app uris: the base intent always targets DiscoveryActivity, and
 * the launch object, typed Void, carries no data.
 */
package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.activity.discovery.DiscoveryActivity;

/**
 * Opens the discovery screen for app uris.
 */
public class EnterpriseAppUriLauncher extends AppUriLauncher {

    @Override
    protected Intent getBaseIntent(Void launchObject, Context context) {
        return new Intent(context, DiscoveryActivity.class);
    }

    protected EnterpriseAppUriLauncher(String uriString) {
        super(uriString);
    }
}
