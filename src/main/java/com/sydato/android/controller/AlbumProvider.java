/*
 * A fragment provider whose makeFragment returns a new AlbumFragment on every call, with no
 * arguments set here.
 */
package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.photos.AlbumFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Shows an album module as a fragment inside a container screen.
 */
public class AlbumProvider extends FragmentResolver.BaseProvider {
    @Override
    protected Fragment makeFragment() {
        return new AlbumFragment();
    }
}
