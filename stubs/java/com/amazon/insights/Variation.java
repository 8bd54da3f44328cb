// Stand-in for Amazon Insights (A/B testing and event service); not served here.
package com.amazon.insights;

/**
 * The default variation: every variable answers the default the caller passes.
 */
public class Variation {
    Variation() {
    }

    /**
     * The real variation answers its assigned value, and the default only when the variable is
     * missing.
     */
    public boolean getVariableAsBoolean(String name, boolean defaultValue) {
        return defaultValue;
    }

    public int getVariableAsInt(String name, int defaultValue) {
        return defaultValue;
    }

    public String getVariableAsString(String name, String defaultValue) {
        return defaultValue;
    }
}
