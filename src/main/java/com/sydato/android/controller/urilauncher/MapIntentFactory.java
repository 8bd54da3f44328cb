/*
 * Builds the MapActivity intent from the last module segment. With an id it passes MapParams of
 * map id and guide id, otherwise only the guide's params.
 */
package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.activity.MapActivity;
import com.sydato.android.model.MapParams;
import com.sydato.android.model.GuideParams;

/**
 * map/maps module: a segment id names the map to show ("map/12").
 */
public class MapIntentFactory extends ModuleIntentFactory {

    @Override
    protected Intent createBaseIntent(GuideUri launchObject, Context context) {
        final Intent intent = new Intent(context, MapActivity.class);
        // Needs at least one module segment. With none, the index is -1 and the array access
        // throws.
        final GuideUri.Segment segment = launchObject.modules[launchObject.modules.length - 1];
        if (segment.hasId()) {
            new MapParams(segment.getId(), launchObject.guideId).setAsExtras(intent);
        } else {
            new GuideParams(launchObject.guideId).setAsExtras(intent);
        }
        return intent;
    }
}
