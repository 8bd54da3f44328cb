package com.sydato.android.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sydato.android.R;
import com.sydato.android.network.GuideSaver;
import com.sydato.android.network.PublicGuideDownloadBuilder;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Shared setup of the guide module tests (issue 18): the replacement server, the LOCALHOST
 * setting, and the server's guide 101 downloaded through the app's own save path.
 */
final class ModuleJobs {
    static final int GUIDE_ID = 101;

    static Guide downloadGuide() throws Exception {
        StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_environment", app.getString(R.string.LOCALHOST)).commit();
        new GuideSaver(new PublicGuideDownloadBuilder(GUIDE_ID, app).build()).save(app);
        idle();
        return GuideSet.get().getDownloadedWithId(GUIDE_ID);
    }

    static Intent intent(Class<? extends Activity> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("guideId", GUIDE_ID);
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets background tasks and the server answer, then runs what they posted. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private ModuleJobs() {
    }
}
