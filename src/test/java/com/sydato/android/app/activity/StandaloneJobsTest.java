/*
 * Tests the standalone start built from launcherAs resources. With no password, the launch goes
 * straight to the guide container. With a password hash set, the password splash appears, a wrong
 * entry raises the incorrect-password toast, the splash stays open and the guide is not started.
 * Both tests install the guide, then initialize the build before launching it.
 */
package com.sydato.android.app.activity;

import static com.sydato.android.GuideTestSupport.follow;
import static com.sydato.android.GuideTestSupport.launcherAs;
import static com.sydato.android.GuideTestSupport.nextStarted;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.controller.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The standalone start through StandaloneBuild (build resources as GuideTestSupport.launcherAs gives them).
 */
@RunWith(RobolectricTestRunner.class)
public class StandaloneJobsTest {

    @Test
    public void standaloneWithoutPasswordOpensTheGuide() throws Exception {
        GuideTestSupport.installGuide();
        // The third argument is the password hash, left empty here, so no password is asked.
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
        // "wrong" does not match the configured hash, so the app must refuse it.
        splash.findViewById(R.id.submit).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.INCORRECT_PASSWORD)));
        // The splash stays open for another attempt, and nothing moves on to the guide.
        assertFalse(splash.isFinishing());
        assertNull(nextStarted(ContainerActivity.class));
    }
}
