/*
 * Subclasses inherit post, so each message sends itself without needing a bus reference.
 */
package com.sydato.android.messaging.event;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's bus messages: post() delivers this message on the default EventBus.
 */
public class Event {

    public void post() {
        EventBus.getDefault().post(this);
    }
}
