/*
 * A signal-only bus message: post sends this instance to the default EventBus.
 */
package com.sydato.android.messaging;

/**
 * Posted once the inbox messages have been refreshed; it carries no data.
 */
public class MessagesUpdated {

    public void post() {
        Bus.post(this);
    }
}
