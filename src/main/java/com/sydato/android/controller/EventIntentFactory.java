/*
 * Sets up the shared intent factory to launch EventActivity, with the event id sent as a string
 * instead of a number.
 */
package com.sydato.android.controller;

import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.controller.urilauncher.NewIntentFactory;

/**
 * event module: EventActivity with the event id as a string "id" extra.
 */
public class EventIntentFactory extends NewIntentFactory {
    public EventIntentFactory() {
        super(EventActivity.class);
    }

    @Override
    protected boolean castIdToString() {
        return true;
    }
}
