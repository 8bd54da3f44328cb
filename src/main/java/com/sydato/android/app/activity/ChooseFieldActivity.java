/*
 * Hosts a ChooseFieldFragment with the home icon hidden and the title taken from
 * CHOOSE_FIELD_TITLE.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ChooseFieldFragment;

public class ChooseFieldActivity extends SingleFragmentActivity {
    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.CHOOSE_FIELD_TITLE));
    }

    @Override protected Fragment makeFragment() {
        final Fragment fragment = new ChooseFieldFragment();
        // The fragment gets a separate Bundle built from the intent extras, so adding or removing
        // arguments does not alter the intent's own extras.
        final Bundle arguments = new Bundle(getIntent().getExtras());
        fragment.setArguments(arguments);

        return fragment;
    }

}
