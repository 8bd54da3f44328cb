/*
 * A message about a removed guide. The static post builds one and sends it in a single call.
 */
package com.sydato.android.messaging.event;

/**
 * Posted when a downloaded guide has been deleted.
 */
public class GuideDeleted extends Event {
    public final String productIdentifier;

    public GuideDeleted(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public static void post(String productIdentifier) {
        new GuideDeleted(productIdentifier).post();
    }
}
