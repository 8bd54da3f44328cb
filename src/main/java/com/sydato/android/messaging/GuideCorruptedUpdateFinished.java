/*
 * A bus message that names the guide whose forced update ended. Subscribers call matches with
 * their own identifier to ignore other guides.
 */
package com.sydato.android.messaging;

/**
 * Posted when the update forced by a corrupted guide database has finished.
 */
public class GuideCorruptedUpdateFinished {
    private final String productIdentifier;

    public GuideCorruptedUpdateFinished(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    /**
     * A null stored identifier never matches. Otherwise the comparison is an exact, case-sensitive
     * String.equals.
     */
    public boolean matches(String productIdentifier) {
        return this.productIdentifier != null && this.productIdentifier.equals(productIdentifier);
    }

    public void post() {
        Bus.post(this);
    }
}
