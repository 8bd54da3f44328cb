/*
 * BaseProvider subclass whose makeFragment returns a new AttendeesFragment with no arguments;
 * unlike AttendeesActivity, it copies no extras.
 */
package com.sydato.android.app.activity.attendees;

import android.support.v4.app.Fragment;

import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Supplies the attendees module as a fragment, for containers that show modules in place.
 */
public class AttendeesFragmentProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new AttendeesFragment();
    }
}
