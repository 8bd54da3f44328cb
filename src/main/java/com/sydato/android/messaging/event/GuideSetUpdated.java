/*
 * Removed is a subclass, so under EventBus's default event inheritance, GuideSetUpdated
 * subscribers also receive removals.
 */
package com.sydato.android.messaging.event;

/**
 * Posted when the set of downloaded guides changed; Removed names a guide taken out of it.
 */
public class GuideSetUpdated extends Event {

    public static class Removed extends GuideSetUpdated {
        public final String productIdentifier;

        public Removed(String productIdentifier) {
            this.productIdentifier = productIdentifier;
        }
    }
}
