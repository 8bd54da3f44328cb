/*
 * Supplies a new GoogleMapsFragment every time the resolver asks for one; no instance is kept.
 */
package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.GoogleMapsFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Builds the Google Maps module as a fragment, so the module can be shown inside the guide's drawer.
 */
public class GoogleMapsProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new GoogleMapsFragment();
    }
}
