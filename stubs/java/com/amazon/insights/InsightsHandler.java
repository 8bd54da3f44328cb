// Stand-in for Amazon Insights (A/B testing and event service); not served here.
package com.amazon.insights;

public class InsightsHandler<T> {
    private final T result;

    InsightsHandler(T result) {
        this.result = result;
    }

    public void setCallback(InsightsCallback<T> callback) {
        // Calls back at once on this thread; the real handler waits for the service.
        callback.onComplete(result);
    }
}
