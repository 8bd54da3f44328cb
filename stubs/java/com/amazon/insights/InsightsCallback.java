// Stand-in for Amazon Insights (A/B testing and event service); not served here.
package com.amazon.insights;

import com.amazon.insights.error.InsightsError;

public abstract class InsightsCallback<T> {
    public abstract void onComplete(T result);

    /**
     * Never called here; the real SDK calls it when a request fails.
     */
    public void onError(InsightsError error) {
    }
}
