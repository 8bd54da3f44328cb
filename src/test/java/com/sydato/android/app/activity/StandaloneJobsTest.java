package com.sydato.android.app.activity;

import static com.sydato.android.GuideTestSupport.follow;
import static com.sydato.android.GuideTestSupport.launchTo;
import static com.sydato.android.GuideTestSupport.nextStarted;
import static com.sydato.android.GuideTestSupport.shows;
import static com.sydato.android.GuideTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.EditText;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.onboarding.OnboardingActivity;
import com.sydato.android.controller.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Issue 14, A4: the standalone start through StandaloneBuild (build resources as StartVariantsJobsTest gives them).
 */
@RunWith(RobolectricTestRunner.class)
public class StandaloneJobsTest {

    @Test
    public void standaloneWithoutPasswordOpensTheGuide() throws Exception {
        GuideTestSupport.installGuide();
        Build standalone = Build.getBuild(launcherAs(Build.STANDALONE, "", ""));
        standalone.initializeBuild();
        standalone.launchApp();
        assertNotNull(nextStarted(ContainerActivity.class));
    }


    @Test
    public void standalonePasswordSplashRefusesAWrongPassword() throws Exception {
        Application app = GuideTestSupport.installGuide();
        // the SHA-256 of a password only this test knows; the app's own resource stays empty
        Build standalone = Build.getBuild(launcherAs(Build.STANDALONE, "",
                "9f86d081884c7d659a2feaa0c55ad015a3bf4f1b2b0b822cd15d6c15b0f00a08"));
        standalone.initializeBuild();
        standalone.launchApp();
        PasswordSplashActivity splash = follow(PasswordSplashActivity.class);
        ((com.rey.material.widget.EditText) splash.findViewById(R.id.password_field)).setText("wrong");
        splash.findViewById(R.id.submit).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.INCORRECT_PASSWORD)));
        assertFalse(splash.isFinishing());
        assertNull(nextStarted(ContainerActivity.class));
    }

    /** The launcher, once its own launch is done, seen as a build of the given type would see it. */
    private static Context launcherAs(int type, String agreementUrl, String hash) throws Exception {
        GuideTestSupport.pointAtServer();
        final LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return launcher.isFinishing();
            }
        });
        shadowOf(launcher.getApplication()).clearNextStartedActivities();
        return build(launcher, type, agreementUrl, hash);
    }

    /** The app's context as a build of the given type, agreement URL and password hash would have it. */
    private static Context build(Context app, final int type, final String agreementUrl, final String hash) {
        Resources base = app.getResources();
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override public int getInteger(int id) {
                if (id == R.integer.standalone_guide_id) return GuideTestSupport.GUIDE_ID;
                return id == R.integer.build_type ? type : super.getInteger(id);
            }

            @Override public String getString(int id) {
                if (id == R.string.agreement_url) return agreementUrl;
                if (id == R.string.hashed_password) return hash;
                if (id == R.string.standalone_product_identifier) return GuideTestSupport.PRODUCT_IDENTIFIER;
                return super.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override public Resources getResources() {
                return resources;
            }
        };
    }
}
