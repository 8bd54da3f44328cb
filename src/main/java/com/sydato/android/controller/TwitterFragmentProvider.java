package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.TwitterFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Shows the Twitter feed module as a fragment; it gets the module intent's extras as arguments.
 */
public class TwitterFragmentProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new TwitterFragment();
    }
}
