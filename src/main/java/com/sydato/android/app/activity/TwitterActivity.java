/*
 * Twitter module screen. TwitterFragment gets every extra of the intent, including the hash and
 * username lists, and the "title" extra, if any, becomes the action bar title.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.TwitterFragment;
import com.sydato.android.util.Util;

/**
 * The Twitter module: tweets for the guide's hashtags ("hash") and screen names ("username").
 */
public class TwitterActivity extends SingleFragmentModuleActivity {

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new TwitterFragment();
        Util.transferExtras(this, fragment);
        return fragment;
    }

    @Override
    protected void initActionBar() {
        Bundle extras = getIntent().getExtras();
        // Without a title the action bar stays as the base class left it.
        if (extras != null && extras.containsKey("title")) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(extras.getString("title"));
        }
    }
}
