/*
 * The schedule hook for FragmentResolver: the inherited BaseProvider calls makeFragment, which
 * returns a new ScheduleContainerFragment every time.
 */
package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.ScheduleContainerFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Builds the paged schedule as a fragment, so the module can be shown inside the guide's drawer.
 */
public class ScheduleProvider extends FragmentResolver.BaseProvider {

    /**
     * A new container per call, so each host gets its own pager and page state.
     */
    @Override
    protected Fragment makeFragment() {
        return new ScheduleContainerFragment();
    }
}
