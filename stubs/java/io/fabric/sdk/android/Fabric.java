// Stand-in for Fabric (io.fabric.sdk.android:fabric), which starts the crash reporting kit; not served here.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private Fabric() {
    }

    /**
     * Starts the given kits; the last Crashlytics given is the one the static calls report to.
     */
    public static Fabric with(Context context, Crashlytics... kits) {
        // Every call replaces the kit; the real Fabric.with keeps its first setup.
        for (Crashlytics kit : kits) {
            Crashlytics.start(kit);
        }
        return new Fabric();
    }
}
