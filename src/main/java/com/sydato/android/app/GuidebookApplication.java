package com.sydato.android.app;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.controller.Push;
import com.sydato.android.controller.abtesting.ABTestingFactory;
import com.sydato.android.controller.abtesting.AmazonABTester;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.controller.analytics.MixPanelTracker;
import com.sydato.android.persistence.FastDateTimeZoneProvider;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.StoreCache;
import com.sydato.android.persistence.migration.Utils;
import com.sydato.android.stetho.Stetho;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.ScheduleUtil;

import io.fabric.sdk.android.Fabric;

public class GuidebookApplication extends TrackableApplication {

    public static GuidebookApplication INSTANCE;
    public static Resources RESOURCES;

    @Override
    public void onCreate() {
        // Must run first so TrackableApplication sets up analytics tracking before the steps
        // below.
        super.onCreate();

        // Store the application context and resources in a static variable so that the rest of the application can access them.
        INSTANCE = this;
        RESOURCES = getResources();

        // Enable Crashlytics
        Crashlytics crashlytics = new Crashlytics.Builder().disabled(false).build();
        // Crash reporting starts before the data store and other initializers, so failures in
        // those steps can be reported.
        Fabric.with(this, crashlytics);
        CrashlyticsUtil.setKeyCommitHash(this);

        // Initialize data store
        GuidebookDatabase.initialize(this);

        // Load bookmarks
        GuideSet.initialize(this);

        // Load items from cold storage
        StoreCache.initialize(this);

        // Load items that belong to a schedule
        ScheduleUtil.initialize(this);

        // Initialize Push
        Push.checkForPlayServices(getApplicationContext());
        // Play Services is checked before the Push instance is fetched, initialized and refreshed.
        Push push = Push.get(this);
        push.initialize(this);
        push.refresh();

        //Initialize joda-time-android
        FastDateTimeZoneProvider.initialize();

        // Initialize sync db
        Utils.migrateToSyncDb(this);

        // Initialize MixPanel Event Tracker;
        AnalyticsTrackerFactory.getInstance().setTracker(new MixPanelTracker(this));
        // The MixPanel tracker is installed before the device id property is set on it.
        AnalyticsTrackerUtil.setDeviceIdProperty(this);

        // initialize amazon abtesting
        ABTestingFactory.getInstance().setTester(new AmazonABTester(this));

        // initialize stetho
        Stetho.initialize(this);

        // initialize locale
        LocaleUtil.setLocaleFromPref(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The system configuration can replace the locale, so the user's saved choice is applied
        // again after every change.
        super.onConfigurationChanged(newConfig);
        // Override configuration to match user preference
        LocaleUtil.setLocaleFromPref(this);
    }
}
