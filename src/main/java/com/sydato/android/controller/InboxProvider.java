/*
 * Returns a new InboxFragment on each request from the fragment resolver; nothing is cached here.
 */
package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.InboxFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Shows the organiser inbox module as a fragment; it gets the module intent's extras as arguments.
 */
public class InboxProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new InboxFragment();
    }
}
