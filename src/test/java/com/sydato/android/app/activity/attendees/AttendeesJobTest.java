/*
 * Runs the attendee screens and their network calls against a live server, switching the signed-in
 * user within a single case to play both sides of a connection. The static helpers from
 * GuideTestSupport open screens, sign users in and wait, and every check that depends on the
 * server comes after settle or waitFor. checkIn, openProfileFromList and connection are package or
 * private helpers that chain these steps: sign in, check in, open the other user's profile from
 * the attendee list, tap an action, and then read the connection status back from the server's
 * list.
 */
package com.sydato.android.app.activity.attendees;

import static com.sydato.android.GuideTestSupport.*;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connection.invitation.InvitationApi;
import com.sydato.android.app.activity.attendees.connection.invitation.RequestBody;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.PublicUser;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Against the replacement server: the attendee list and its search, check-in, and an
 * invitation from one attendee accepted by the other.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeesJobTest {

    /**
     * Every case starts from the opened guide.
     */
    @Before
    public void setUp() throws Exception {
        openGuide();
    }

    /**
     * Screens shown during a case are closed after it, so the next case starts clean.
     */
    @After
    public void tearDown() {
        closeShown();
    }

    @Test
    public void listShowsServerAttendeesAndSearchNarrowsIt() throws Exception {
        signIn("ada@example.org");
        Activity activity = fromDrawer("Attendees");
        // Both casts depend on the layout: the attendees view is the parent of the view pager, and
        // the list container is the parent of attendeesList.
        AttendeesView view = (AttendeesView) activity.findViewById(R.id.view_pager).getParent();
        AttendeesListContainerView list = (AttendeesListContainerView) activity.findViewById(R.id.attendeesList).getParent();

        // The list fills asynchronously from the server, so the first name is waited for; the
        // second comes from the same load and is checked at once.
        waitFor(() -> names(list.getAdapter()).contains("Grace Hopper"));
        assertTrue(names(list.getAdapter()).contains("Alan Turing"));

        // Searching for a first name must leave exactly one row, and it must be that attendee.
        view.search("Grace");
        settle();
        List<String> found = names(list.getAdapter());
        assertEquals(1, found.size());
        assertEquals("Grace Hopper", found.get(0));
    }

    @Test
    public void checkInReachesTheServer() throws Exception {
        signIn("alan@example.org");
        // A one-element array lets the anonymous callback record success; onError leaves it false,
        // so the assertion fails.
        final boolean[] done = new boolean[1];
        new CheckInAction(RuntimeEnvironment.getApplication(), GUIDE_ID).run(new ActionResponseCallback() {
            @Override public void onSuccess() { done[0] = true; }
            @Override public void onError() { }
        });
        settle();
        assertTrue(done[0]);

        // Forget locally, then read the attendance back from the server.
        CurrentUserAttendingEvents.getInstance().setAttendance(GUIDE_ID, false);
        RequestQueue.getInstance().queue(new CheckInRequest.GetAttendance(RuntimeEnvironment.getApplication(), GUIDE_ID));
        settle();
        assertTrue(CurrentUserAttendingEvents.getInstance().getAttendance(GUIDE_ID));
    }

    @Test
    public void invitationSentByOneIsAcceptedByTheOther() throws Exception {
        // Ada checks in and asks Grace to connect from Grace's profile.
        signIn("ada@example.org");
        checkIn();
        openProfileFromList("Grace Hopper").findViewById(R.id.connectAction).performClick();
        settle();

        // Grace sees the request on Ada's profile and accepts it.
        signIn("grace@example.org");
        checkIn();
        openProfileFromList("Ada Lovelace").findViewById(R.id.actionAccept).performClick();
        settle();
        // The stored user is the profile shown, and its status is "active" after the accept.
        assertEquals("active", PublicProfileActivity.getStoredUser().getStatus());

        // connection() reads the signed-in user's list, so the same connection is checked as the
        // accepting user and again after switching back to the sender.
        assertEquals("active", connection("Ada"));
        signIn("ada@example.org");
        assertEquals("active", connection("Grace"));
    }

    @Test
    public void declinedInvitationLeavesTheServer() throws Exception {
        // Grace asks Linus to connect; Linus declines on Grace's profile.
        invite("grace@example.org", "Linus Pauling");
        signIn("linus@example.org");
        checkIn();
        openProfileFromList("Grace Hopper").findViewById(R.id.actionDecline).performClick();
        confirm();
        // A declined invitation leaves an empty status on the profile and no entry at all in the
        // decliner's connection list.
        assertEquals("", PublicProfileActivity.getStoredUser().getStatus());
        assertNull(connection("Grace"));
    }

    @Test
    public void removedConnectionLeavesTheServer() throws Exception {
        // Alan asks Linus, Linus accepts and then removes the connection from Alan's profile.
        invite("alan@example.org", "Linus Pauling");
        signIn("linus@example.org");
        checkIn();
        PublicProfileActivity alan = openProfileFromList("Alan Turing");
        alan.findViewById(R.id.actionAccept).performClick();
        settle();
        assertEquals("active", connection("Alan"));
        // A removal the server refuses, as for a session it no longer knows, keeps the profile open.
        com.sydato.android.persistence.SessionState session = com.sydato.android.persistence.SessionState.getInstance(alan);
        String token = session.getData();
        session.setData("expired");
        alan.findViewById(R.id.removeConnectionAction).performClick();
        confirm();
        session.setData(token);
        // After the refused removal the profile stays open and the connection is still active; the
        // second tap, made with the real token, finishes the activity and removes the connection.
        assertFalse(alan.isFinishing());
        assertEquals("active", connection("Alan"));
        alan.findViewById(R.id.removeConnectionAction).performClick();
        confirm();
        assertTrue(alan.isFinishing());
        assertNull(connection("Alan"));
    }

    /** Requests expanded with "View all" and collapsed with "View less" are laid out as the adapter holds them: two, then "View all". */
    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    public void collapsedRequestsAreLaidOutAsTheAdapterHoldsThem() throws Exception {
        // Three new users ask Alan to connect.
        for (int i = 0; i < 3; i++) {
            // Each pass signs up a new user and sends the invitation straight through
            // InvitationApi, with the token prefixed "GBST " as the request header.
            String gbst = "GBST " + signUpFreshUser();
            ApiUtil.newRetrofit2Api(RuntimeEnvironment.getApplication(), InvitationApi.class)
                    .sendInvitation(gbst, new RequestBody("3", String.valueOf(GUIDE_ID))).execute();
        }
        signIn("alan@example.org");
        Activity activity = fromDrawer("Attendees");
        AttendeesListContainerView list = (AttendeesListContainerView) activity.findViewById(R.id.attendeesList).getParent();
        RecyclerView rows = list.getAttendeesListView();
        // "View all" appears only once the incoming requests have loaded, so it marks when the
        // list is ready.
        waitFor(() -> shows(rows, "View all"));

        // Expanding and then collapsing is the sequence under check; the rows must end in the same
        // state as a list that was never expanded.
        click(rows, "View all");
        settle();
        click(rows, "View less");
        settle();

        // Each row shown is of the type of the adapter's row at its position and shows its user.
        AttendeesAdapter adapter = list.getAdapter();
        List<Integer> types = new ArrayList<>();
        // Only laid-out rows are children of a RecyclerView, so the tall screen from the Config
        // qualifier lets every row be walked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            int position = rows.getChildAdapterPosition(row);
            assertEquals(adapter.getItemViewType(position), rows.getChildViewHolder(row).getItemViewType());
            PublicUser user = adapter.getItem(position);
            // Positions whose getItem returns null, such as the banner and "View all", are checked
            // only for their type.
            if (user != null) {
                assertTrue(shows(row, user.getFirstName() + " " + user.getLastName()));
            }
            types.add(adapter.getItemViewType(position));
        }
        // After the profile banner: two of the three requests, "View all", the other attendees.
        assertEquals(Arrays.asList(AttendeeAdapterItem.INCOMING_REQUEST, AttendeeAdapterItem.INCOMING_REQUEST,
                AttendeeAdapterItem.ADJUST_INCOMING_REQUEST_VIEW_ALL, AttendeeAdapterItem.ATTENDEE,
                AttendeeAdapterItem.ATTENDEE, AttendeeAdapterItem.ATTENDEE),
                types.subList(types.indexOf(AttendeeAdapterItem.INCOMING_REQUEST), types.size()));
        // For example, three requests collapse to two request rows followed by "View all"; the
        // list then begins at the first request and no "View less" row remains.
        assertFalse(shows(rows, "View less"));
    }

    /**
     * The sender signs in, checks in and taps connect on the target's profile; the target then
     * acts on the request in the calling case.
     */
    private static void invite(String email, String name) throws Exception {
        signIn(email);
        checkIn();
        openProfileFromList(name).findViewById(R.id.connectAction).performClick();
        settle();
    }

    /** Answers the shown confirmation as the user does. */
    private static void confirm() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Its outcome is ignored here; the callers' later assertions fail if the check-in did not
     * take.
     */
    static void checkIn() throws Exception {
        new CheckInAction(RuntimeEnvironment.getApplication(), GUIDE_ID).run(new ActionResponseCallback() {
            @Override public void onSuccess() { }
            @Override public void onError() { }
        });
        settle();
    }

    /** Taps the attendee's row, as a user would, and opens the profile it starts. */
    static PublicProfileActivity openProfileFromList(String name) throws Exception {
        Activity activity = fromDrawer("Attendees");
        AttendeesListContainerView list = (AttendeesListContainerView) activity.findViewById(R.id.attendeesList).getParent();
        AttendeesAdapter adapter = list.getAdapter();
        // The helper waits until the name is listed, then starts the profile for the matching user
        // and opens the intent that was started, as the row tap would.
        waitFor(() -> names(adapter).contains(name));
        for (int i = 0; i < adapter.getItemCount(); i++) {
            PublicUser user = adapter.getItem(i);
            if (user != null && name.equals(user.getFirstName() + " " + user.getLastName())) {
                PublicProfileActivity.start(activity, user, GUIDE_ID);
                return openShown(PublicProfileActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
        }
        // Reached only when no adapter row has a user with that full name.
        throw new AssertionError(name + " not listed");
    }

    private static String connection(String firstName) throws Exception {
        final List<ConnectionUser> result = new ArrayList<>();
        // The subclass collects the users in onPostExecute, and settle lets that run before the
        // list is read. The status of the first user with that first name is returned, or null
        // when there is none.
        new com.sydato.android.app.activity.attendees.connectionuser.GetConnectionUsers(RuntimeEnvironment.getApplication(), true, null) {
            @Override protected void onPostExecute(List<ConnectionUser> users) { result.addAll(users); }
        }.execute();
        settle();
        for (ConnectionUser user : result) {
            if (firstName.equals(user.getFirstName())) {
                return user.getStatus();
            }
        }
        return null;
    }

    /**
     * Rows without a user are skipped, so the list holds the names of the listed users only.
     */
    private static List<String> names(AttendeesAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            PublicUser user = adapter.getItem(i);
            if (user != null) {
                names.add(user.getFirstName() + " " + user.getLastName());
            }
        }
        return names;
    }
}
