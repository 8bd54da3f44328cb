/*
 * Robolectric test of the connection search screen. Three connection users are passed in as a
 * parcelable list extra; the list must show all three, and typing a search term must narrow the
 * adapter to the one matching user.
 */
package com.sydato.android.app.activity.user_profile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connection.UserProfile;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.messaging.ConversationListScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The connections search lists the user's connections and narrows them by name. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileConnectionSearchTest {

    @Test
    public void searchNarrowsTheConnections() {
        ArrayList<ConnectionUser> users = new ArrayList<>();
        users.add(user("1", "Ada", "Lovelace"));
        users.add(user("2", "Grace", "Hopper"));
        users.add(user("3", "Alan", "Turing"));
        // The activity reads the users under the CONNECTION_USERS key, so the extra must use that
        // constant.
        Intent intent = new Intent(RuntimeEnvironment.application, UserProfileConnectionSearchActivity.class)
                .putParcelableArrayListExtra(UserProfileConnectionSearchActivity.CONNECTION_USERS, users);
        UserProfileConnectionSearchActivity activity =
                Robolectric.buildActivity(UserProfileConnectionSearchActivity.class, intent).setup().get();
        RecyclerView list = ((ConversationListScreenView) activity
                .findViewById(R.id.conversationListScreenViewUserProfileSearch)).getConversationsView();
        // Before any search text, every connection passed in is listed.
        assertEquals(3, list.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.searchEditText)).setText("hop");

        // Nothing idles the looper after setText, so the filter must apply synchronously. The
        // lowercase "hop" matching the user with last name Hopper shows the match ignores case.
        PublicUserRecyclerViewAdapter<?> adapter = (PublicUserRecyclerViewAdapter<?>) list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals("2", adapter.getItem(0).getId());
    }

    /**
     * Sets both id and idLegacy to the same value and gives the connection its own id, "c" plus
     * that value, with a null third argument and status "active".
     */
    private static ConnectionUser user(String id, String first, String last) {
        UserProfile profile = new UserProfile();
        profile.id = id;
        profile.idLegacy = id;
        profile.firstName = first;
        profile.lastName = last;
        return new ConnectionUser("c" + id, profile, null, "active") {};
    }
}
