/*
 * Robolectric tests of the signed-in user's profile screen against the stub server. The first test
 * logs in through the API, stores the session and profile, waits for the connections to load, and
 * checks that search receives the connection list. The second signs three users into messaging in
 * turn; the last one sends a message to each of the other two through their public profile and a
 * chat room. It then checks the messages view and message search filtering. Sign-in state lives in
 * app-wide singletons, so the order of sign-ins decides who acts.
 */
package com.sydato.android.app.activity.user_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sydato.android.CurrentUser;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeeAdapterItem;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.app.activity.attendees.publicprofile.SendMessageButtonView;
import com.sydato.android.app.activity.messaging.ChatRoomActivity;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.model.GuidebookCredentials;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.concurrent.Callable;

import support_retrofit.mime.TypedString;

/** The signed-in user's own profile lists their connections from the server; search opens on them. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileJobTest {

    @Test
    public void connectionsTabListsTheUsersConnections() throws Exception {
        Application app = GuideTestSupport.installGuide();
        // Logs in through the API client with the seeded password, giving the session token and
        // profile data used below.
        UserSignInResponse response = ApiUtil.newApi(app).loginIn(new TypedString("gb"), new TypedString(""),
                new TypedString(new GuidebookCredentials("ada@example.org", GuideTestSupport.SEED_PASSWORD).toQuery()));
        // Session and profile are both stored before the screen opens, so it starts as a signed-in
        // user.
        SessionState.getInstance(app).setData(response.getData().getGbst());
        AccountUtil.setUserProfile(response.getData(), app);

        final UserProfileActivity profile = GuideTestSupport.open(UserProfileActivity.class,
                UserProfileActivity.getConnectionIntent(app));
        final View container = profile.findViewById(R.id.userProfileContainer);
        // Polls until the single connection's name appears, because the list loads from the server
        // in the background.
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return GuideTestSupport.shows(container, "Linus");
            }
        });
        List<AttendeeAdapterItem> connections = ((UserProfileContainerView) container).getAllConnections();
        assertEquals(1, connections.size());
        // A seeded user who is not a connection must not be listed.
        assertTrue(!GuideTestSupport.shows(container, "Grace"));

        // Selects the search item directly; the started intent is checked, not launched.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.search_profile));
        Intent search = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserProfileConnectionSearchActivity.class.getName(), search.getComponent().getClassName());
        // Search receives the same single connection the tab shows.
        assertEquals(1, search.getParcelableArrayListExtra(UserProfileConnectionSearchActivity.CONNECTION_USERS).size());
    }

    @Test
    public void messagesTabListsTheConversationsAndSearchNarrowsThem() throws Exception {
        Application app = GuideTestSupport.installGuide();
        // The users returned first are kept before the next sign-in replaces the current user; the
        // last sign-in leaves the sender as the current user for the loop.
        CurrentUser grace = signInToMessaging("grace@example.org");
        CurrentUser alan = signInToMessaging("alan@example.org");
        signInToMessaging("ada@example.org");
        // Ada writes to each from their profile, as the app starts a conversation.
        for (CurrentUser other : new CurrentUser[]{grace, alan}) {
            PublicProfileActivity.start(app, other, GuideTestSupport.GUIDE_ID);
            Activity profile = GuideTestSupport.openShown(PublicProfileActivity.class, GuideTestSupport.nextStarted(PublicProfileActivity.class));
            GuideTestSupport.find(profile.getWindow().getDecorView(), SendMessageButtonView.class).performClick();
            Activity room = GuideTestSupport.openShown(ChatRoomActivity.class, GuideTestSupport.nextStarted(ChatRoomActivity.class));
            ((EditText) room.findViewById(R.id.messageField)).setText("Hello " + other.getFirstName());
            room.findViewById(R.id.actionSend).performClick();
            // Each send settles before the next profile opens, so both conversations exist when
            // the messages view loads.
            GuideTestSupport.settle();
        }

        // Unlike getConnectionIntent, a plain intent opens the view that holds conversation_list.
        UserProfileActivity profile = GuideTestSupport.openShown(UserProfileActivity.class, new Intent(app, UserProfileActivity.class));
        View messages = profile.findViewById(R.id.conversation_list);
        assertTrue(GuideTestSupport.shows(messages, "Grace Hopper"));
        assertTrue(GuideTestSupport.shows(messages, "Alan Turing"));

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.search_profile));
        UserProfileMessageSearchActivity search = GuideTestSupport.openShown(UserProfileMessageSearchActivity.class,
                GuideTestSupport.nextStarted(UserProfileMessageSearchActivity.class));
        ((EditText) search.findViewById(R.id.searchEditText)).setText("grace");
        // Lets the filtered conversation list load before it is read.
        GuideTestSupport.settle();
        View found = search.findViewById(R.id.conversation_list);
        assertTrue(GuideTestSupport.shows(found, "Grace Hopper"));
        assertFalse(GuideTestSupport.shows(found, "Alan Turing"));
        GuideTestSupport.closeShown();
    }

    /** Signs in as the app does after login, which also connects the messaging client. */
    private static CurrentUser signInToMessaging(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The messaging client is disconnected before the sign-in and connected after it, so it
        // connects as the newly signed-in user, not the previous one.
        LayerClientManager.getInstance(app).disconnect();
        GuideTestSupport.signIn(email);
        LayerClientManager.getInstance(app).connect();
        GuideTestSupport.settle();
        // Returns the user the sign-in stored, read after settling.
        return CurrentUserState.getInstance(app).getData();
    }
}
