package com.sydato.android.controller;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.app.fragment.WebFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Shows a web module as a fragment, with the same arguments WebActivity gives it.
 */
public class WebProvider implements FragmentResolver.Provider {

    @Override
    public Fragment make(Intent intent) {
        Fragment fragment = new WebFragment();
        fragment.setArguments(WebActivity.makeArguments(intent.getExtras()));
        return fragment;
    }
}
