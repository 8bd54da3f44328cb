/*
 * The place-list hook for FragmentResolver: the inherited BaseProvider calls makeFragment, which
 * returns a new PoisFragment every time.
 */
package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.PoisFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Builds the place list as a fragment, so the module can be shown inside the guide's drawer.
 */
public class PoisProvider extends FragmentResolver.BaseProvider {

    /**
     * A new instance per call, so no two hosts share one fragment.
     */
    @Override
    protected Fragment makeFragment() {
        return new PoisFragment();
    }
}
