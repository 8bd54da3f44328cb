/*
 * Single-fragment module screen for places. makeFragment creates PoisFragment and passes it the
 * activity's extras through Util.transferExtras.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.PoisFragment;
import com.sydato.android.util.Util;

/**
 * Place list module screen (pois, list, exhibitors): hosts the place list with the intent's
 * parameters.
 */
public class PoisActivity extends SingleFragmentModuleActivity {

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new PoisFragment();
        Util.transferExtras(this, fragment);
        return fragment;
    }

    @Override
    protected void initActionBar() {
        Bundle extras = getIntent().getExtras();
        // The title is shown only when the intent carries a "title" extra; otherwise the action
        // bar stays as the base class set it.
        if (extras != null && extras.containsKey("title")) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(extras.getString("title"));
        }
    }
}
