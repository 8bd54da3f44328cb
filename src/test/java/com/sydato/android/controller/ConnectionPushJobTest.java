/*
 * Calls PushMessage.fromJson(...).handlePush() directly, without the broadcast receiver, and reads
 * the result from the notification manager shadow. The first test needs only a stored user whose
 * id equals the push's "r". The second signs in against the test server, then opens the tapped
 * notification's intent as a real activity and waits for the new connection to appear in it.
 */
package com.sydato.android.controller;

import static com.sydato.android.GuideTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.activity.user_profile.ProfilePageAdapter;
import com.sydato.android.app.activity.user_profile.UserProfileActivity;
import com.sydato.android.app.activity.user_profile.UserProfileContainerView;
import com.sydato.android.persistence.CurrentUserState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A connection-request push (type 1) addressed to the signed-in user posts its notification;
 * a connection-accepted push (type 2) too, and its tap opens the user's connections.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionPushJobTest {

    @Test
    public void inboundConnectionPushBuildsNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The user id "u-grace" equals the "r" of the push below, which addresses it to this user.
        CurrentUserState.getInstance(app).setData(new CurrentUser("u-grace"));

        PushMessage.fromJson(new JSONObject("{\"t\":1,\"r\":\"u-grace\",\"m\":\"Ada Lovelace wants to connect\",\"meta\":{}}"), app)
                .handlePush();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ada Lovelace wants to connect", shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void acceptedConnectionPushOpensTheConnections() throws Exception {
        Context app = pointAtServer();
        signIn("ada@example.org");

        PushMessage.fromJson(new JSONObject("{\"t\":2,\"r\":\"1\",\"m\":\"You and Linus Pauling are connected\",\"meta\":{}}"), app)
                .handlePush();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("You and Linus Pauling are connected", shadowOf(notification).getContentTitle().toString());
        // The connection notification uses the person-add status icon.
        assertEquals(R.drawable.ic_stat_person_add, notification.icon);

        // The tap opens the signed-in user's profile on its connections page, listing the new one.
        UserProfileActivity profile = open(UserProfileActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent());
        final UserProfileContainerView page = (UserProfileContainerView) profile.findViewById(R.id.userProfileContainer);
        // waitFor is needed because the connections list fills after the activity opens.
        waitFor(() -> shows(page, "Linus"));
        // The page is checked only once the list shows "Linus", so it reflects the settled screen.
        assertEquals(ProfilePageAdapter.PAGE_CONNECTIONS, page.getCurrentPage());
    }
}
