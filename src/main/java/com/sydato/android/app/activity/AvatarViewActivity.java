/*
 * Full-screen avatar viewer, started through start with an image url and a name in the intent.
 * onCreate sets the title from the name, fits the zoomable image to the screen and loads the url
 * with Picasso after AccountUtil.addHttpToUrl. Without a url the screen closes at once. The up
 * arrow finishes the activity.
 */
package com.sydato.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.util.AccountUtil;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * A user's avatar full screen and zoomable, titled with the user's name.
 */
public class AvatarViewActivity extends ObservableActivity {

    private static final String EXTRA_URL = "avatarUrl";
    private static final String EXTRA_NAME = "name";

    public static void start(Context context, String url, String name) {
        Intent intent = new Intent(context, AvatarViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NAME, name);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs the new task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_view);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_NAME));
        }

        ImageViewTouch image = (ImageViewTouch) findViewById(R.id.avatarFullImage);
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // The check comes after the layout and title are set, so a missing url finishes the screen
        // before Picasso is called.
        if (url == null) {
            finish();
            return;
        }
        Picasso.with(this).load(AccountUtil.addHttpToUrl(url, this)).into(image);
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
