/*
 * Returns a new NotesFragment every time the fragment resolver asks for one; nothing is cached.
 */
package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.NotesFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Shows the notes module as a fragment; it gets the module intent's extras as arguments.
 */
public class NotesProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new NotesFragment();
    }
}
