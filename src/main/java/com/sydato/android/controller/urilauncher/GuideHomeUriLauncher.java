/*
 * Accepts only guide uris with no module segments. For a guide that exists, it builds the intent
 * that opens ContainerActivity with the guide id as extras.
 */
package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.model.GuideParams;

/**
 * Handles guide uris without module segments (gb://guide/ID): opens the guide's home.
 */
public class GuideHomeUriLauncher extends GuideUriLauncher {

    public GuideHomeUriLauncher(String uriString) {
        super(uriString);
    }

    @Override
    protected void validateUri(GuideUri uri) {
        // ModuleUriLauncher is tried before this launcher, and this check also rejects any uri
        // with modules that reaches here.
        if (uri.hasModules()) {
            throw new ValidationException("Guide home uri has modules.");
        }
    }

    @Override
    protected Intent getBaseIntentGuideExists(GuideUri uri, Context context) {
        // As ContainerActivity.goHome: an open container of the guide is brought forward.
        final Intent intent = new Intent(context, ContainerActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes the screens above an existing container and hands it
        // this intent, instead of stacking a new container.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new GuideParams(uri.guideId).setAsExtras(intent);
        return intent;
    }
}
