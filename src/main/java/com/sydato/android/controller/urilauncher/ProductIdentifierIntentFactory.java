/*
 * Extends the NewIntentFactory intent with one more extra taken from the downloaded guide set.
 */
package com.sydato.android.controller.urilauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * Like NewIntentFactory, and adds the guide's product identifier as "productIdentifier" for
 * screens that open the guide's bundle files.
 */
public class ProductIdentifierIntentFactory extends NewIntentFactory {

    public ProductIdentifierIntentFactory(Class<? extends Activity> activityClass) {
        super(activityClass);
    }

    @Override
    protected Intent createBaseIntent(GuideUri launchObject, Context context) {
        final Intent intent = super.createBaseIntent(launchObject, context);
        // Only downloaded guides are found. For any other guide the extra is left out, and the
        // intent is still returned.
        final Guide guide = GuideSet.get().getDownloadedWithId(launchObject.guideId);
        if (guide != null) {
            intent.putExtra("productIdentifier", guide.getProductIdentifier());
        }
        return intent;
    }
}
