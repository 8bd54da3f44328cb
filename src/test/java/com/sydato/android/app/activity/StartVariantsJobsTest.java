/*
 * Covers the enterprise agreement splash and first-run onboarding. The enterprise test launches
 * twice with the same launcher context. The first launch shows the agreement, and agreeing
 * finishes the splash and opens discovery; the second launch goes straight to discovery. The
 * onboarding test launches to discovery and polls until onboarding starts, which must happen
 * within 15 seconds. It then checks the welcome text and that the start button finishes the
 * screen.
 */
package com.sydato.android.app.activity;

import static com.sydato.android.GuideTestSupport.follow;
import static com.sydato.android.GuideTestSupport.launcherAs;
import static com.sydato.android.GuideTestSupport.launchTo;
import static com.sydato.android.GuideTestSupport.nextStarted;
import static com.sydato.android.GuideTestSupport.shows;
import static com.sydato.android.GuideTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.app.activity.onboarding.OnboardingActivity;
import com.sydato.android.controller.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The enterprise and standalone starts through their Build classes; first-run onboarding. */
@RunWith(RobolectricTestRunner.class)
public class StartVariantsJobsTest {

    @Test
    public void enterpriseAgreementIsShownUntilAgreed() throws Exception {
        Context enterprise = launcherAs(Build.ENTERPRISE, "http://agreement.example/terms", "");
        Build.getBuild(enterprise).launchApp();
        AgreementSplashActivity splash = follow(AgreementSplashActivity.class);
        splash.findViewById(R.id.agreeButton).performClick();
        assertTrue(splash.isFinishing());
        assertNotNull(nextStarted(DiscoveryActivity.class));
        // Same context, second launch: after agreeing, discovery starts and the agreement splash
        // must not appear again.
        Build.getBuild(enterprise).launchApp();
        assertNotNull(nextStarted(DiscoveryActivity.class));
        assertNull(nextStarted(AgreementSplashActivity.class));
    }

    @Test
    public void firstRunShowsOnboardingAfterTheDeferredCheckFails() throws Exception {
        long start = System.currentTimeMillis();
        launchTo(DiscoveryActivity.class);
        // A one-element array lets the anonymous Callable keep the intent it finds, because locals
        // it captures must be effectively final.
        final Intent[] onboarding = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return (onboarding[0] = nextStarted(OnboardingActivity.class)) != null;
            }
        });
        // The whole wait, including the deferred check failing, must end within 15000 ms of the
        // launch.
        assertTrue(System.currentTimeMillis() - start < 15000);
        OnboardingActivity screen = GuideTestSupport.open(OnboardingActivity.class, onboarding[0]);
        assertTrue(shows(screen.getWindow().getDecorView(), "Welcome"));
        screen.findViewById(R.id.onboarding_start).performClick();
        assertTrue(screen.isFinishing());
    }
}
