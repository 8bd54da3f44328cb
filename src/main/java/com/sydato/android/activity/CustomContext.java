/*
 * Delegates everything to the base context; its only addition is wrap, which clones an inflater
 * bound to this wrapper so that every view it creates holds this instance.
 */
package com.sydato.android.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

/**
 * A context that carries screen data to the views inflated under it; views reach it through
 * getContext().
 */
public class CustomContext extends ContextWrapper {

    public CustomContext(Context base) {
        super(base);
    }

    /**
     * An inflater like the given one whose views get this context.
     */
    public LayoutInflater wrap(LayoutInflater inflater) {
        return inflater.cloneInContext(this);
    }
}
