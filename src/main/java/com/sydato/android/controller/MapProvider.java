/*
 * Supplies a new MapContainerFragment every time the resolver asks for one; no instance is kept.
 */
package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.MapContainerFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Builds the indoor maps as a fragment, so the module can be shown inside the guide's drawer.
 */
public class MapProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new MapContainerFragment();
    }
}
