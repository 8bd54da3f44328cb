// Stand-in for Amazon Insights (A/B testing and event service); not served here.
package com.amazon.insights.error;

public class InsightsError {
}
