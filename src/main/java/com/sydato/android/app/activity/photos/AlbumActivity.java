/*
 * Single-fragment screen that creates an AlbumFragment with a copy of its intent extras as
 * arguments, or an empty bundle when there are none. It sets the action bar title from an optional
 * title extra.
 */
package com.sydato.android.app.activity.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.SingleFragmentModuleActivity;

/**
 * Hosts an AlbumFragment that receives this activity's extras (the album's) as its arguments.
 */
public class AlbumActivity extends SingleFragmentModuleActivity {

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new AlbumFragment();
        Bundle extras = getIntent().getExtras();
        // The empty bundle gives Album.fromBundle something to read; it then yields the default
        // ids.
        fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
        return fragment;
    }

    @Override
    protected void initActionBar() {
        String title = getIntent().getStringExtra("title");
        if (title != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
