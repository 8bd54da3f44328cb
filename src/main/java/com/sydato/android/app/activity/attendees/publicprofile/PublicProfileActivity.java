package com.sydato.android.app.activity.attendees.publicprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.ActionBarUtil;

/**
 * Public profile of one attendee or connection. The user is handed over through a static slot
 * (ConnectionUser and CurrentUser are not both parcelable); the guide travels as GuideParams extras.
 */
public class PublicProfileActivity extends ObservableActivity {

    private static PublicUser sUser;

    public static void start(Context context, PublicUser user, long guideId) {
        storeUser(user);
        Intent intent = new Intent(context, PublicProfileActivity.class);
        new GuideParams((int) guideId).setAsExtras(intent);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void storeUser(PublicUser user) {
        sUser = user;
    }

    /**
     * Not named getUser: that would clash with the framework's ContextWrapper.getUser().
     */
    public static PublicUser getStoredUser() {
        return sUser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a stored user (e.g. the process was restarted) there is nothing to show.
        if (sUser == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_public_profile);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
