/*
 * A NewIntentFactory set up to open CalendarActivity. As its two overrides return, the id goes
 * under the name track and is converted to a string.
 */
package com.sydato.android.controller;

import com.sydato.android.app.activity.CalendarActivity;
import com.sydato.android.controller.urilauncher.NewIntentFactory;

/**
 * calendar module: a segment id is the track CalendarFragment filters by ("track" extra, a
 * string like the query parameter of the same name).
 */
public class CalendarIntentFactory extends NewIntentFactory {
    public CalendarIntentFactory() {
        super(CalendarActivity.class);
    }

    @Override
    protected String getIdString() {
        return "track";
    }

    @Override
    protected boolean castIdToString() {
        return true;
    }
}
