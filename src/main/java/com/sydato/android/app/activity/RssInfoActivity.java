/*
 * Screen for a single RSS item. RssInfoFragment receives all of the intent's extras, and the
 * action bar title comes from "actionbarTitle" instead of "title".
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.RssInfoFragment;
import com.sydato.android.util.Util;

/**
 * One RSS item, opened from the feed with the item's fields as extras.
 */
public class RssInfoActivity extends SingleFragmentModuleActivity {

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new RssInfoFragment();
        Util.transferExtras(this, fragment);
        return fragment;
    }

    @Override
    protected void initActionBar() {
        Bundle extras = getIntent().getExtras();
        // The title is shown only when that key is present; otherwise the base class setup stands.
        if (extras != null && extras.containsKey("actionbarTitle")) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(extras.getString("actionbarTitle"));
        }
    }
}
