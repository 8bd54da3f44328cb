package com.sydato.android.app.activity.attendees;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sydato.android.R;
import com.sydato.android.model.GuidebookCredentials;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.GuideSaver;
import com.sydato.android.network.PublicGuideDownloadBuilder;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.GuideSet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import support_retrofit.mime.TypedString;

/**
 * Shared setup of the attendee tests (issue 21): the replacement server, the LOCALHOST setting,
 * its guide 101 downloaded and opened, and sign-in of the server's attendees by email.
 */
final class AttendeeJobs {
    static final int GUIDE_ID = 101;
    static final String PASSWORD = "password";

    static void openGuide() throws Exception {
        StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_environment", app.getString(R.string.LOCALHOST)).commit();
        new GuideSaver(new PublicGuideDownloadBuilder(GUIDE_ID, app).build()).save(app);
        idle();
        GlobalsUtil.setGuide(GuideSet.get().getDownloadedWithId(GUIDE_ID));
    }

    /** Signs in through the app's login call and stores the session and profile as sign-in does. */
    static void signIn(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserSignInResponse response = ApiUtil.newApi(app).loginIn(new TypedString("gb"), new TypedString(""),
                new TypedString(new GuidebookCredentials(email, PASSWORD).toQuery()));
        SessionState.getInstance(app).setData(response.getData().getGbst());
        AccountUtil.setUserProfile(response.getData(), app);
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) throws InterruptedException {
        T started = Robolectric.buildActivity(activity, intent).setup().visible().get();
        idle();
        return started;
    }

    static Intent intent(Class<? extends Activity> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("guideId", GUIDE_ID);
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

    private AttendeeJobs() {
    }
}
