/*
 * Builds an intent to a fixed activity that carries the guide params and, when the last segment
 * has one, its id. Subclasses change the extra's key through getIdString, its type through
 * castIdToString, or add more extras on top of the intent.
 */
package com.sydato.android.controller.urilauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.model.GuideParams;

/**
 * Opens an activity for the module with the guide's params and, when the last segment carries
 * one, its id under getIdString().
 */
public class NewIntentFactory extends ModuleIntentFactory {

    private final Class<? extends Activity> activityClass;

    public NewIntentFactory(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    /**
     * Subclasses override this when the target screen reads its id under another key.
     */
    protected String getIdString() {
        return "id";
    }

    /**
     * Screens that read the id as a string put it as a string; the rest get a long.
     */
    protected boolean castIdToString() {
        return false;
    }

    @Override
    protected Intent createBaseIntent(GuideUri launchObject, Context context) {
        final Intent intent = new Intent(context, activityClass);
        new GuideParams(launchObject.guideId).setAsExtras(intent);

        // Only the last segment is read, and there must be one. For "poi/7" the id is 7.
        final GuideUri.Segment segment = launchObject.modules[launchObject.modules.length - 1];
        if (segment.hasId()) {
            if (castIdToString()) {
                intent.putExtra(getIdString(), String.valueOf(segment.getId()));
            } else {
                // The cast widens the id to long, so the screen must read it with getLongExtra.
                // For example, "poi/7" puts 7L under "id".
                intent.putExtra(getIdString(), (long) segment.getId());
            }
        }
        return intent;
    }
}
