package com.sydato.android.network;

import static com.sydato.android.GuideTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.persistence.AttendeesState;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.GuideSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/**
 * H5: saving a guide (GuideSet on GuideSaveComplete) refreshes its attendees from the server: they
 * are stored in the guide's app database with the signed-in user's connection to each.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshAttendeesJobTest {

    @Test
    public void savedGuideStoresTheServersAttendees() throws Exception {
        pointAtServer();
        signIn("ada@example.org");
        final Application app = installGuide();
        waitFor(() -> AttendeesState.getInstance(GUIDE_ID, app).getSince() > 0);

        final GuidebookDatabase db = new GuidebookDatabase(app);
        Map<String, String> stored = new TreeMap<>();
        for (Attendee a : db.runWithAttachedDb(() -> db.newGuideSession().getAttendeeDao().loadAll(),
                GuideSet.get().getDownloadedWithId(GUIDE_ID).getAppDatabasePath())) {
            stored.put(a.getFirstName() + " " + a.getLastName(), a.getStatus());
        }
        // Everyone attending on the server; Ada is connected with Linus only.
        assertEquals("{Ada Lovelace=, Alan Turing=, Grace Hopper=, Linus Pauling=active}", stored.toString());
    }
}
