// Stand-in for Amazon Insights (A/B testing and event service); not served here.
package com.amazon.insights;

import android.util.Log;

public class UserProfile {
    UserProfile() {
    }

    public UserProfile addDimensionAsString(String name, String value) {
        // Only logged; the real profile keeps the dimension for targeting.
        Log.i("AmazonInsights", "user " + name + " = " + value);
        return this;
    }
}
