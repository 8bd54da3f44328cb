/*
 * A GuideBundle for a guide with no usable database, still rooted at the folder where the guide's
 * files are looked up.
 */
package com.sydato.android.persistence;

import android.content.Context;

/**
 * A bundle that is missing or unusable (no guide.db); it still points at the folder where the
 * guide would live, so callers can clear or refill it.
 */
public class InvalidGuideBundle extends GuideBundle {
    private final String productIdentifier;

    public InvalidGuideBundle(String productIdentifier, Context context) {
        super(getGuideBundleRootDirectory(productIdentifier, context));
        this.productIdentifier = productIdentifier;
    }

    @Override
    public String toString() {
        // Names the product identifier, the only detail this class keeps.
        return "InvalidGuideBundle[" + productIdentifier + "]";
    }
}
