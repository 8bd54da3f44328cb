/*
 * A page that inflates a layout resource without attaching it to the container and keeps the view;
 * getView returns null until inflate has run.
 */
package com.sydato.android.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PageImpl implements Page {

    private final int layoutResource;
    private View view;

    @Override
    public View inflate(final LayoutInflater inflater, final ViewGroup container) {
        view = inflater.inflate(layoutResource, container, false);
        return view;
    }

    public View getView() {
        return view;
    }

    public PageImpl(final int layoutResource) {
        this.layoutResource = layoutResource;
    }
}
