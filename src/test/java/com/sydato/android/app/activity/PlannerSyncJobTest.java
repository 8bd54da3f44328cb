package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.rey.material.widget.EditText;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.ScheduleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The guide's menu links the user's planner account (data/planner.txt of the replacement
 * server) and syncs it; the sessions planned there come down into the user's schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class PlannerSyncJobTest {

    @Test
    public void plannedSessionsEndUpInTheSchedule() throws Exception {
        final Application app = GuideTestSupport.installGuide();
        final String gbst = GuideTestSupport.signUpFreshUser();
        Activity guide = GuideTestSupport.open(ContainerActivity.class, GuideTestSupport.guideIntent(ContainerActivity.class));
        assertEquals(app.getString(R.string.SETUP_SCHEDULE_SYNC), item(guide).getTitle().toString());
        shadowOf(guide).clickMenuItem(R.id.sync);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText("ada.planner@example.org");
        ((EditText) dialog.findViewById(R.id.password)).setText("planner");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GuideTestSupport.waitFor(() -> new MysSessionState(app).getSetupState() == 2);
        GuideTestSupport.idle();
        assertEquals(app.getString(R.string.SYNC_MY_PLANNER), item(guide).getTitle().toString());

        // "Sync my planner": the request goes out and the item waits, disabled, for the sync to end.
        shadowOf(guide).clickMenuItem(R.id.sync);
        GuideTestSupport.idle();
        assertEquals(app.getString(R.string.MYS_SYNCING), item(guide).getTitle().toString());
        assertFalse(item(guide).isEnabled());
        GuideTestSupport.waitFor(() -> syncStatus(app, gbst) == 204);

        // Opening the schedule pulls the user's schedule items.
        GuideTestSupport.open(ScheduleActivity.class, GuideTestSupport.guideIntent(ScheduleActivity.class));
        GuideTestSupport.waitFor(() -> ScheduleUtil.isAddedToMySchedule(app, 3) && ScheduleUtil.isAddedToMySchedule(app, 7));
        assertEquals(false, ScheduleUtil.isAddedToMySchedule(app, 1));
    }

    /** A sync tapped while signed out, on a screen closed before the sign-in, opens no credentials dialog on that closed screen. */
    @Test
    public void signInAfterTheScreenClosedOpensNoCredentialsDialog() throws Exception {
        final Application app = GuideTestSupport.installGuide();
        // Signed out (the session state is kept in a static across the cases of this class).
        SessionState.getInstance(app).clearData();
        ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class,
                GuideTestSupport.guideIntent(ContainerActivity.class)).setup();
        GuideTestSupport.idle();
        shadowOf(screen.get()).clickMenuItem(R.id.sync);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.MYS_SIGN_IN_ALERT), shadowOf(prompt).getMessage().toString());

        screen.pause().stop().destroy();
        GuideTestSupport.signUpFreshUser();
        GuideTestSupport.idle();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertSame("dialog opened after the sign-in: " + shadowOf(latest).getTitle(), prompt, latest);
    }

    private static android.view.MenuItem item(Activity guide) {
        return shadowOf(guide).getOptionsMenu().findItem(R.id.sync);
    }

    /** The server's answer to the app's sync-status call (ExternalSyncApi.GET_SYNC_STATUS). */
    private static int syncStatus(Application app, String gbst) throws Exception {
        Request request = new Request.Builder().url(Settings.getAPIHost(app) + "/ua/v2/external-service-sync-status/")
                .header("AUTHORIZATION", gbst).post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"external_service\":\"MapYourShow\",\"guide\":" + GuideTestSupport.GUIDE_ID + "}")).build();
        return new OkHttpClient().newCall(request).execute().code();
    }
}
