/*
 * A static shortcut that hands any message to the default EventBus instance, so callers never hold
 * a bus reference.
 */
package com.sydato.android.messaging;

import de.greenrobot.event.EventBus;

/**
 * The app's access to the default EventBus.
 */
public final class Bus {

    private Bus() {
    }

    public static void post(Object message) {
        EventBus.getDefault().post(message);
    }
}
