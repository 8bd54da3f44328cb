/*
 * Gives a guide's container an empty FrameLayout that still carries the guide id, so
 * ModuleFragment can resolve the guide from it.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Empty content shown in a guide's container while no module screen can be shown.
 */
public class PlaceholderFragment extends ModuleFragment {

    public static PlaceholderFragment create(int guideId) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle arguments = new Bundle();
        // Stored as an int, so findGuide takes its Integer branch.
        arguments.putInt("guideId", guideId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
