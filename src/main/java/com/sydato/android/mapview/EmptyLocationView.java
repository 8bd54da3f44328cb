package com.sydato.android.mapview;

import android.content.Context;
import android.widget.TextView;

/**
 * Placeholder used when the map cannot be shown. Location updates are ignored.
 */
public class EmptyLocationView extends TextView implements LocationView {

    @Override
    public void setLocation(double lat, double lon) {
        // Nothing to do...
    }

    public EmptyLocationView(Context context) {
        super(context);
    }
}
