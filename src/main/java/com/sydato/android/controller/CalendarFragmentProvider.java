/*
 * A fragment provider that returns a fresh CalendarFragment on each call. The base provider
 * decides where it is shown, and no arguments are set here.
 */
package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.CalendarFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Builds the calendar month as a fragment, so the module can be shown inside the guide's drawer.
 */
public class CalendarFragmentProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new CalendarFragment();
    }
}
