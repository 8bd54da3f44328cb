/*
 * Opens the session and place detail screens of a guide installed fresh for each case and checks
 * what they show and what they send. Some cases first edit rows through the guide's greenDAO DAOs,
 * so the screen reads the changed data when it opens. Server effects are polled with waitFor: a
 * rating through RateApi, and a registration through the "up:" timestamp and a later schedule
 * pull. Screens are opened through GuideTestSupport.open and searched from their decor view. A
 * user left signed in is signed out after each case.
 */
package com.sydato.android.app.activity.guide.details;

import static com.sydato.android.GuideTestSupport.GUIDE_ID;
import static com.sydato.android.GuideTestSupport.PRODUCT_IDENTIFIER;
import static com.sydato.android.GuideTestSupport.find;
import static com.sydato.android.GuideTestSupport.idle;
import static com.sydato.android.GuideTestSupport.open;
import static com.sydato.android.GuideTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.guide.details.poi.PoiActionView;
import com.sydato.android.app.activity.guide.details.poi.PoiActivity;
import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.app.activity.guide.details.session.action.SessionActionView;
import com.sydato.android.app.receiver.EventAlertAlarm;
import com.sydato.android.controller.sync.Edges;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiDao;
import com.sydato.android.model.Ratings;
import com.sydato.android.network.ApiAdapterProvider;
import com.sydato.android.network.RateApi;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.TodoItemWrapper;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ScheduleUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

/** The session and place details screens on the downloaded Harbour Tech guide. */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The guide is installed for each case, so row edits made through the DAOs do not carry
        // over to the next case.
        app = GuideTestSupport.installGuide();
    }

    /** The signed-in user is kept app-wide, past the test. */
    @After
    public void signOut() {
        // Sign-out runs only when a user is stored, which keeps cases that never sign in
        // unaffected.
        if (CurrentUserState.getInstance(app).getData() != null) AccountUtil.setUserSignedOut(app);
    }

    @Test
    public void sessionOpensWithTitleTimeAndTracks() {
        // The time field holds "1:00" and the track names appear somewhere on the screen.
        View screen = openEvent(8);
        assertTrue(shows(screen, "Colour and Accessibility"));
        assertTrue(text(screen, R.id.bold_right).contains("1:00"));
        assertTrue(shows(screen, "Design"));
        assertTrue(shows(screen, "Engineering"));
    }

    @Test
    public void addingPutsSessionInMyScheduleAndFooterChanges() {
        // Adding session 4 with no reminder puts it in My Schedule and turns the footer action
        // into remove.
        EventActivity activity = open(EventActivity.class, EventActivity.getIntent(app, GUIDE_ID, 4));
        addWithReminder(activity, 8);
        assertTrue(ScheduleUtil.isAddedToMySchedule(app, 4));
        assertTrue(shows(find(decor(activity), SessionActionView.class), app.getString(R.string.EVENT_REMOVE)));
    }

    @Test
    public void fullLimitedSessionOffersTheWaitlist() {
        GuideEventDao dao = Persistence.GUIDE_SESSION.get((long) GUIDE_ID).getGuideEventDao();
        // Session 7's registration start time is cleared and saved before the screen opens, so the
        // screen reads the changed row.
        GuideEvent workshop = dao.load(7L);
        workshop.setLocalRegistrationStartTimeString(null);
        dao.update(workshop);
        SessionActionView footer = find(openEvent(7), SessionActionView.class);
        assertTrue(shows(footer, app.getString(R.string.SIGN_IN_TO_JOIN_WAITLIST)));
        assertTrue(shows(footer, app.getString(R.string.SESSION_FULL)));
    }

    @Test
    public void registrationForALimitedSessionShowsOnceTheScheduleSynced() throws Exception {
        // A signed-in user is needed for the registration to be sent.
        GuideTestSupport.signIn("grace@example.org");
        EventActivity activity = open(EventActivity.class, EventActivity.getIntent(app, GUIDE_ID, 2));
        addWithReminder(activity, 8);
        assertTrue(shows(find(decor(activity), SessionActionView.class), app.getString(R.string.REGISTERING_IN_PROGRESS)));
        // While it is in progress the action is disabled, and shown faded.
        assertEquals(0.4f, find(decor(activity), SessionActionView.class).getAlpha(), 0.001f);
        // The registration has reached the server once the schedule items synced up.
        GuideTestSupport.waitFor(() -> app.getSharedPreferences(Edges.PREFERENCE_FILE, 0).getLong("up:MY_SCHEDULE_ITEM", 0) > 0);

        // Opening the schedule syncs the schedule items down, with the server's answer to the registration.
        open(ScheduleActivity.class, GuideTestSupport.guideIntent(ScheduleActivity.class));
        // The status is read from the pulled schedule items, so it is waited for rather than
        // checked at once.
        GuideTestSupport.waitFor(() -> new EventRegistration().getRegistrationStatus(app, 2) == 1);
        // A fresh screen for session 2 then offers unregister.
        assertTrue(shows(find(openEvent(2), SessionActionView.class), app.getString(R.string.UNREGISTER)));
    }

    @Test
    public void reminderNotificationOpensTheSession() {
        EventActivity activity = open(EventActivity.class, EventActivity.getIntent(app, GUIDE_ID, 4));
        addWithReminder(activity, 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm is not fired by the clock: its pending intent's saved intent is
        // delivered to EventAlertAlarm by hand.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        new EventAlertAlarm().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        // The first posted notification's content intent must target EventActivity, and opening it
        // shows the session.
        Intent opened = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(EventActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(shows(decor(open(EventActivity.class, opened)), "Lunch"));
    }

    @Test
    public void ratingReachesTheServer() throws Exception {
        PoiActivity activity = open(PoiActivity.class, PoiActivity.getIntent(app, GUIDE_ID, 1, null));
        find(decor(activity), RatingView.class).performClick();
        idle();
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RATE");
        View stars = rate.getDialog().findViewById(R.id.stars);
        View fourth = rate.getDialog().findViewById(R.id.star4);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP one pixel inside the fourth star's bounds is dispatched to the star
        // container, standing for a tap on that star.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, fourth.getLeft() + 1, fourth.getTop() + 1, 0));
        ((AlertDialog) rate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        final RateApi api = ApiAdapterProvider.get(GuidebookApplication.INSTANCE).create(RateApi.class);
        // The server is polled until it holds exactly one rating with an average of 4.
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                Ratings ratings = api.getRatings(PRODUCT_IDENTIFIER, 1, "poi").execute().body();
                return ratings.numRatings == 1 && ratings.getAverageRating() == 4f;
            }
        });
    }

    @Test
    public void placeAddsToDoWithItsLink() {
        PoiActivity activity = open(PoiActivity.class, PoiActivity.getIntent(app, GUIDE_ID, 1, null));
        PoiActionView footer = find(decor(activity), PoiActionView.class);
        footer.performClick();
        idle();
        // Accepting the dialog adds the place to the to-do list; the footer then offers removal.
        DialogFragment todo = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("POI_DIALOG");
        ((AlertDialog) todo.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Found by its attachment link guidebook://guide/101/poi/?id=1.
        assertNotNull(TodoItemWrapper.getTodoItemWrapper(app, String.valueOf(GUIDE_ID), "1"));
        assertTrue(shows(footer, app.getString(R.string.INFO_REMOVE)));
    }

    /** A place's links list the ranked ones by rank, then the rest; a 12-hour label keeps its PM. */
    @Test
    public void placeLinksShowRankedFirstAndAfternoonLabels() {
        GuidePoiDao dao = Persistence.GUIDE_SESSION.get((long) GUIDE_ID).getGuidePoiDao();
        GuidePoi place = dao.load(2L);
        // The links are written in the order First (rank 1), Unranked, Second (rank 2), and are
        // expected back as First, Second, Unranked.
        place.setLinkString("[{\"title\": \"Related\", \"links\": [" + link("First", ", \"rank\": 1", "03/10/2027 02:30 PM")
                + ", " + link("Unranked", "", "Booth 9") + ", " + link("Second", ", \"rank\": 2", "Booth 3") + "]}]");
        dao.update(place);

        View links = find(decor(open(PoiActivity.class, PoiActivity.getIntent(app, GUIDE_ID, 2, null))), LinksView.class);
        ViewGroup rows = (ViewGroup) links.findViewById(R.id.linkContainer);
        assertEquals("First", text(rows.getChildAt(0), R.id.linkedObjTitle));
        assertEquals("Second", text(rows.getChildAt(1), R.id.linkedObjTitle));
        assertEquals("Unranked", text(rows.getChildAt(2), R.id.linkedObjTitle));
        // The first label has a zero-padded hour; the subtitle shows it as "2:30 PM", keeping the
        // PM.
        assertTrue(text(rows.getChildAt(0), R.id.linkedObjSubTitle).contains("2:30 PM"));
    }

    private static String link(String title, String rank, String label) {
        // rank is either empty or a ", \"rank\": n" fragment placed after the label, so an
        // unranked link has no rank field.
        return "{\"title\": \"" + title + "\", \"image\": \"\", \"gb_url\": \"\", \"label\": \"" + label + "\"" + rank + "}";
    }

    @Test
    public void dateAndTimeShowInTheirFourForms() {
        // Session 3 loses its end time and session 6 is given an end on a later day, so each of
        // the four forms has a session.
        GuideEventDao dao = Persistence.GUIDE_SESSION.get((long) GUIDE_ID).getGuideEventDao();
        GuideEvent open = dao.load(3L);
        open.setLocalEndTimeString(null);
        dao.update(open);
        GuideEvent spanning = dao.load(6L);
        spanning.setLocalEndTimeString("2027-03-12 10:00:00");
        dao.update(spanning);

        // Same-day sessions show start and end times; all-day ones show the year and hide the
        // time; with no end time no dash is shown; multi-day sessions show the start day left and
        // the end day right.
        View sameDay = openEvent(2);
        assertTrue(text(sameDay, R.id.bold_right).contains("10:30") && text(sameDay, R.id.bold_right).contains("11:30"));
        View allDay = openEvent(5);
        assertTrue(text(allDay, R.id.left).contains("2027"));
        assertFalse(allDay.findViewById(R.id.bold_right).getVisibility() == View.VISIBLE);
        View noEnd = openEvent(3);
        assertTrue(text(noEnd, R.id.bold_right).contains("10:30") && !text(noEnd, R.id.bold_right).contains("-"));
        View multiDay = openEvent(6);
        assertTrue(text(multiDay, R.id.bold_left).contains("11"));
        assertTrue(text(multiDay, R.id.bold_right).contains("12"));
    }

    private View openEvent(long id) {
        // The decor view is returned so that lookups cover the whole window, footer included.
        return decor(open(EventActivity.class, EventActivity.getIntent(app, GUIDE_ID, id)));
    }

    /** Taps the footer, then picks the reminder menu item (ContextMenuMethods ids: 0 ten minutes, 8 none). */
    private void addWithReminder(EventActivity activity, int reminderItemId) {
        // The footer tap opens the reminder choice, and the item is then delivered to
        // onContextItemSelected directly, with idle after each step.
        find(decor(activity), SessionActionView.class).performClick();
        idle();
        activity.onContextItemSelected(new RoboMenuItem(reminderItemId));
        idle();
    }

    private static View decor(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        // The cast fails if the id does not belong to a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
