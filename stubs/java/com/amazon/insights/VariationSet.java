// Stand-in for Amazon Insights (A/B testing and event service); not served here.
package com.amazon.insights;

public class VariationSet {
    VariationSet() {
    }

    public Variation getVariation(String projectName) {
        return new Variation();
    }
}
