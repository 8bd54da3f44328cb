/*
 * A request-style bus message whose only payload is the product identifier of the guide to scroll
 * to.
 */
package com.sydato.android.messaging.event;

/**
 * Asks the browse screen to scroll to the guide with this product identifier.
 */
public class GuideScrollTo extends Event {
    public final String productIdentifier;

    public GuideScrollTo(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }
}
