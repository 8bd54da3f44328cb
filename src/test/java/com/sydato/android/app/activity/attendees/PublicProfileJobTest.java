/*
 * Signs in as one attendee and opens two other profiles through AttendeesJobTest's list helper,
 * one for each connection state, comparing which of the contact and not-connected views each
 * shows. The test depends on server data in which the signed-in user has one connection and not
 * the other.
 */
package com.sydato.android.app.activity.attendees;

import static com.sydato.android.GuideTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another attendee's profile shows their contact info only once the two are connected. */
@RunWith(RobolectricTestRunner.class)
public class PublicProfileJobTest {

    @After
    public void tearDown() {
        closeShown();
    }

    @Test
    public void contactInfoOnlyWhenConnected() throws Exception {
        openGuide();
        signIn("ada@example.org");

        PublicProfileActivity stranger = AttendeesJobTest.openProfileFromList("Alan Turing");
        // An unconnected profile removes the contact block from layout (GONE, not just INVISIBLE)
        // and shows the not-connected view instead.
        assertEquals(View.GONE, stranger.findViewById(R.id.contactInfo).getVisibility());
        assertEquals(View.VISIBLE, stranger.findViewById(R.id.notConnectedView).getVisibility());

        // The server's data has Ada and Linus connected already.
        PublicProfileActivity connection = AttendeesJobTest.openProfileFromList("Linus Pauling");
        // For a connected user the views are swapped: contact info shows and the not-connected
        // view is gone.
        assertEquals(View.VISIBLE, connection.findViewById(R.id.contactInfo).getVisibility());
        // The e-mail field is filled from the connected user's own data.
        assertEquals("linus@example.org", ((TextView) connection.findViewById(R.id.contactEmail)).getText().toString());
        assertEquals(View.GONE, connection.findViewById(R.id.notConnectedView).getVisibility());
    }
}
