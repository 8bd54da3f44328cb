/*
 * Adapts an Amazon Insights Variation to ABVariation by passing each key and default straight to
 * the matching typed getter. The constructor is protected, so instances are created within this
 * package or by subclasses, as AmazonABTester does.
 */
package com.sydato.android.controller.abtesting;

import com.amazon.insights.Variation;

public class AmazonVariation implements ABVariation {

    private final Variation variation;

    protected AmazonVariation(Variation variation) {
        this.variation = variation;
    }

    @Override
    public boolean getValueAsBoolean(String key, boolean defaultValue) {
        return variation.getVariableAsBoolean(key, defaultValue);
    }

    @Override
    public int getValueAsInt(String key, int defaultValue) {
        return variation.getVariableAsInt(key, defaultValue);
    }

    @Override
    public String getValueAsString(String key, String defaultValue) {
        return variation.getVariableAsString(key, defaultValue);
    }

}
