package com.sydato.android.app.activity.user_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeeAdapterItem;
import com.sydato.android.model.GuidebookCredentials;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.concurrent.Callable;

import support_retrofit.mime.TypedString;

/** Job E10: the signed-in user's own profile lists their connections from the server; search opens on them. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileJobTest {

    @Test
    public void connectionsTabListsTheUsersConnections() throws Exception {
        Application app = GuideTestSupport.installGuide();
        UserSignInResponse response = ApiUtil.newApi(app).loginIn(new TypedString("gb"), new TypedString(""),
                new TypedString(new GuidebookCredentials("ada@example.org", "password").toQuery()));
        SessionState.getInstance(app).setData(response.getData().getGbst());
        AccountUtil.setUserProfile(response.getData(), app);

        final UserProfileActivity profile = GuideTestSupport.open(UserProfileActivity.class,
                UserProfileActivity.getConnectionIntent(app));
        final View container = profile.findViewById(R.id.userProfileContainer);
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return GuideTestSupport.shows(container, "Linus");
            }
        });
        List<AttendeeAdapterItem> connections = ((UserProfileContainerView) container).getAllConnections();
        assertEquals(1, connections.size());
        assertTrue(!GuideTestSupport.shows(container, "Grace"));

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.search_profile));
        Intent search = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserProfileConnectionSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getParcelableArrayListExtra(UserProfileConnectionSearchActivity.CONNECTION_USERS).size());
    }
}
