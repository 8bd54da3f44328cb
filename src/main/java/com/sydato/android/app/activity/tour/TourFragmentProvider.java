/*
 * Plugs a tour screen into FragmentResolver's provider scheme by building a new TourFragment each
 * time makeFragment is called.
 */
package com.sydato.android.app.activity.tour;

import android.support.v4.app.Fragment;

import com.sydato.android.controller.urilauncher.FragmentResolver;

public class TourFragmentProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new TourFragment();
    }

}
