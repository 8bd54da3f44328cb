/*
 * Startup screen that shows a loading layout, checks device compatibility, prepares the build and
 * then starts either the app or the incompatibility screen. Enterprise and standalone builds use a
 * branded loading layout; other builds use the default one. The static isLoading flag lets only
 * one LaunchTask be queued at a time, even if the activity is created again while one is running,
 * and onPostExecute clears it. The task's execute step initializes the build, registers analytics
 * properties and waits for an A/B test variation. onPostExecute then starts the next screen and
 * finishes this one.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.minapp.Compatibility;
import com.sydato.android.app.activity.minapp.IncompatibleActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.abtesting.ABTestCallback;
import com.sydato.android.controller.abtesting.ABTestUtil;
import com.sydato.android.controller.abtesting.ABVariation;
import com.sydato.android.network.Task;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.AppStateUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LaunchActivity extends ObservableActivity {
    private Context context;
    /**
     * The flag is static, so every instance of this activity shares it and a new instance does not
     * reset it.
     */
    private static boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initialize();
    }

    private void initialize() {
        // The launch is recorded before any screen or task work.
        AppStateUtil.onAppLaunch(getApplicationContext());

        if (Build.isEnterprise(this) || Build.isStandalone(this)) {
            setCustomBuildScreen();
        } else {
            setNormalBuildScreen();
        }

        if (!isLoading) {
            isLoading = true;
            new LaunchTask().queue();
        }

    }

    private class LaunchTask extends Task<Compatibility> {
        @Override
        protected Compatibility execute() throws Cancelled {
            Compatibility compatibility = Compatibility.getCompatibility(context);
            // Build setup, analytics and the A/B test run only on compatible devices; otherwise
            // execute just returns the result with its message.
            if (compatibility.isCompatible) {
                Build.getBuild(context).initializeBuild();

                // Each property is registered once, so later launches keep values that are already
                // set.
                AnalyticsTrackerUtil.registerPersistentPropertyOnce("platform_id", Build.getPlatformId(context));
                AnalyticsTrackerUtil.registerPersistentPropertyOnce("guide_user_gender", "unknown");
                AnalyticsTrackerUtil.registerPersistentPropertyOnce("app_id", Build.getAppId(context));

                getABTest();
            }
            return compatibility;
        }

        @Override
        protected void onPostExecute() {
            Compatibility compatibility = getResult();
            if (compatibility.isCompatible) {
                startApp();
            } else {
                IncompatibleActivity.start(context, compatibility.message);
            }
            // Finishing in both branches removes the loading screen from the back stack.
            finish();

            isLoading = false;
        }
    }

    private void setCustomBuildScreen() {
        setContentView(R.layout.loading);
        findViewById(R.id.website).setVisibility(View.GONE);
        // The remove_powered_by boolean resource decides whether the powered-by view shows; the
        // website view is always hidden in these builds.
        findViewById(R.id.poweredBy).setVisibility(getResources().getBoolean(R.bool.remove_powered_by) ? View.GONE : View.VISIBLE);

    }

    private void setNormalBuildScreen() {
        setContentView(R.layout.view_guidebook_loading);
    }

    private void startApp() {
        Build.getBuild(this).launchApp();

        // Normal builds switch screens without animation; other builds fade in.
        if (Build.isNormal(context)) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.fadein_long, R.anim.fadeout);
        }
    }

    private void getABTest() {
        // Only normal builds take part in the onboarding test.
        if (Build.isNormal(context)) {

            // The latch lets this method block until either callback fires, since both success and
            // error count it down.
            final CountDownLatch latch = new CountDownLatch(1);

            ABTestUtil.getVariation("Guidebook Onboarding Test 2").setCallback(new ABTestCallback() {
                @Override
                public void onComplete(ABVariation variation) {
                    ABTestUtil.saveVariation(variation);
                    latch.countDown();
                }

                @Override
                public void onError() {
                    latch.countDown();
                }
            });

            try {
                // Waits at most three seconds; after a timeout, startup continues without a saved
                // variation.
                latch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                latch.countDown();
            }

        }
    }

}
