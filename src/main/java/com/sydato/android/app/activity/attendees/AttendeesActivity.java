/*
 * Single-fragment host that creates AttendeesFragment and copies the starting intent's extras to
 * it through Util.transferExtras; it does no action bar setup of its own.
 */
package com.sydato.android.app.activity.attendees;

import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.SingleFragmentActivity;
import com.sydato.android.util.Util;

/**
 * The attendees module: hosts AttendeesFragment with the launching intent's extras.
 */
public class AttendeesActivity extends SingleFragmentActivity {

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new AttendeesFragment();
        Util.transferExtras(this, fragment);
        return fragment;
    }
}
