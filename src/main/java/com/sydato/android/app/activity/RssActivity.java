/*
 * RSS module screen. makeFragment builds RssFragment with the intent's extras copied to it, and
 * initActionBar shows the "title" extra when there is one.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.RssFragment;
import com.sydato.android.util.Util;

/**
 * The RSS feed module; the feed url arrives as "dataUrl" or "dataSource".
 */
public class RssActivity extends SingleFragmentModuleActivity {

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new RssFragment();
        Util.transferExtras(this, fragment);
        return fragment;
    }

    @Override
    protected void initActionBar() {
        Bundle extras = getIntent().getExtras();
        // Without a "title" extra the action bar title is left untouched.
        if (extras != null && extras.containsKey("title")) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(extras.getString("title"));
        }
    }
}
