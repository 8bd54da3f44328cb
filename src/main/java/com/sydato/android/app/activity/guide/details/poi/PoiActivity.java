/*
 * Builds the launch intent for a place's details screen and leaves the rest to DetailsActivity,
 * constructed here with 2 where EventActivity passes 1.
 */
package com.sydato.android.app.activity.guide.details.poi;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.activity.guide.details.DetailsActivity;
import com.sydato.android.model.GuideParams;

/**
 * Details screen of a place (POI). The category it was opened from, if any, goes to analytics.
 */
public class PoiActivity extends DetailsActivity {

    public PoiActivity() {
        super(2);
    }

    public static Intent getIntent(Context context, int guideId, long id, String category) {
        Intent intent = new Intent(context, PoiActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        intent.putExtra("id", id);
        // The category extra is left out when null, so its absence on the receiving side means no
        // category.
        if (category != null) {
            intent.putExtra("category", category);
        }
        return intent;
    }
}
