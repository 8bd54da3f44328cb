package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.activity.guide.details.DetailsActivity;
import com.sydato.android.model.GuideParams;

/**
 * Details screen of a session.
 */
public class EventActivity extends DetailsActivity {

    public EventActivity() {
        super(1);
    }

    public static Intent getIntent(Context context, int guideId, long id) {
        Intent intent = new Intent(context, EventActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        intent.putExtra("id", id);
        return intent;
    }
}
