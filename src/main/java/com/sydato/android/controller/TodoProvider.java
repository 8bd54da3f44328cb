package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.TodoFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Shows the to-do list module as a fragment; it gets the module intent's extras as arguments.
 */
public class TodoProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new TodoFragment();
    }
}
