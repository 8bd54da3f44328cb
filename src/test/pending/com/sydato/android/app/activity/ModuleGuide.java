package com.sydato.android.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sydato.android.R;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import stubserver.StubServer;

/**
 * The replacement server's Harbour Tech guide (101), downloaded by the app as a user would: day one
 * 2027-03-10 with "Opening Keynote" (track 1) and "Building Offline-First Apps" (track 2), day two
 * with "Day Two Keynote"; exhibitors Northwind Devices and Lumen Design Studio (category 1), both
 * linked from the Exhibition Hall region of map 1.
 */
class ModuleGuide {
    static final int ID = 101;
    static final String PROD = "harbourtech2027";

    static Guide download(Context context) throws Exception {
        StubServer.shared();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("api_environment", context.getString(R.string.LOCALHOST)).commit();
        // Each test's app has fresh files, so sessions kept from an earlier test must go.
        Persistence.clearGuideScope(PROD);
        if (GuideSet.get() == null) {
            GuideSet.initialize(context);
        }
        new DownloadGuide(PROD, ID, "Harbour Tech Conference 2027", context).queue();
        long until = System.currentTimeMillis() + 60000;
        while (GuideSet.get().getDownloadedWithId(ID) == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Guide guide = GuideSet.get().getDownloadedWithId(ID);
        GlobalsUtil.setGuide(guide);
        return guide;
    }
}
