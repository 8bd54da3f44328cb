/*
 * Handles app uris for standalone builds. Validation reads the product identifier from resources
 * and rejects an empty one. Launching looks the identifier up in GuideSet: a known guide opens in
 * ContainerActivity with its guide id as extras, and an unknown one falls back to LaunchActivity.
 */
package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.activity.LaunchActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * Handles gb/guidebook app uris for standalone apps.
 * <p/>
 * Opens the standalone guide if it is present, otherwise the launch screen.
 */
public class StandaloneAppUriLauncher extends AppUriLauncher {

    /**
     * Set during validation; getBaseIntent depends on it, so validation must run first.
     */
    private String productIdentifier;

    protected StandaloneAppUriLauncher(String uriString) {
        super(uriString);
    }

    @Override
    public void validateInternal(String uriString, Context context) {
        super.validateInternal(uriString, context);

        productIdentifier = getProductIdentifier(context);
        // TextUtils.isEmpty treats null and "" alike, so both stop the launch.
        if (TextUtils.isEmpty(productIdentifier)) {
            throw new ValidationException("Standalone product identifier is not set.");
        }
    }

    @Override
    protected Intent getBaseIntent(Void launchObject, Context context) {
        // Looks the guide up by product identifier rather than by guide id.
        final Guide guide = getGuide(productIdentifier);

        final Intent intent;
        if (guide == null) {
            intent = new Intent(context, LaunchActivity.class);
        } else {
            intent = new Intent(context, ContainerActivity.class);

            // GuideParams writes the guide id into the intent extras, which is how
            // ContainerActivity learns which guide to open.
            final GuideParams params = new GuideParams(guide.getGuideId());
            params.setAsExtras(intent);
        }

        return intent;
    }

    /**
     * Protected so subclasses can take the identifier from somewhere other than the
     * standalone_product_identifier resource.
     */
    protected String getProductIdentifier(final Context context) {
        return context.getString(R.string.standalone_product_identifier);
    }

    private static Guide getGuide(String productIdentifier) {
        return GuideSet.get().get(productIdentifier);
    }
}
