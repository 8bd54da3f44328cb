// Stand-in for Amazon Insights (A/B testing and event service); not served here.
package com.amazon.insights;

public class InsightsCredentials {
    InsightsCredentials() {
    }
}
