/*
 * Supplies the fragment resolver with a details fragment, so an event can be shown embedded
 * instead of in its own activity.
 */
package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.guide.details.DetailsFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Shows a session's details as a fragment where an EventActivity would be started.
 */
public class EventProvider extends FragmentResolver.BaseProvider {
    @Override
    protected Fragment makeFragment() {
        return new EventFragment();
    }

    /**
     * Public no-argument subclass, which Android needs to recreate fragments, that fixes the
     * DetailsFragment constructor argument.
     */
    public static class EventFragment extends DetailsFragment {
        public EventFragment() {
            super(1);
        }
    }
}
