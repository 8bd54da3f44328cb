/*
 * The RSS hook for FragmentResolver: the inherited BaseProvider calls makeFragment, which returns
 * a new RssFragment on every call.
 */
package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.RssFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Shows the RSS feed module as a fragment; it gets the module intent's extras as arguments.
 */
public class RssProvider extends FragmentResolver.BaseProvider {

    /**
     * A fresh instance each time, so each host gets its own feed fragment.
     */
    @Override
    protected Fragment makeFragment() {
        return new RssFragment();
    }
}
