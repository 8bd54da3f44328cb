/*
 * Holds one view, made only through wrap, and answers getY from ViewHelper instead of from the
 * view's own getter.
 */
package com.sydato.android.ui.view;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Reads a view's animated position the same way the nineoldandroids animators write it.
 */
public class Proxy {

    private final View view;

    public static Proxy wrap(View view) {
        return new Proxy(view);
    }

    private Proxy(View view) {
        this.view = view;
    }

    public float getY() {
        return ViewHelper.getY(view);
    }
}
