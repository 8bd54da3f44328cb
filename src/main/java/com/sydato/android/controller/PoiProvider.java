/*
 * Supplies the fragment for a single place: the inherited BaseProvider calls makeFragment, which
 * returns a fresh PoiFragment on every call.
 */
package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.guide.details.DetailsFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Shows a place's details as a fragment where a PoiActivity would be started.
 */
public class PoiProvider extends FragmentResolver.BaseProvider {
    @Override
    protected Fragment makeFragment() {
        return new PoiFragment();
    }

    /**
     * Public and static with a no-argument constructor, so Android can re-create the fragment from
     * its class name after a restart.
     */
    public static class PoiFragment extends DetailsFragment {
        public PoiFragment() {
            super(2);
        }
    }
}
