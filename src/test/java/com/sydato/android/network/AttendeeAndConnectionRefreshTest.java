/*
 * Drives the app against the test server through the GuideTestSupport helpers: point at the
 * server, sign in, install the guide, then poll until background work has written rows. The first
 * test waits for the attendees sync time to move. It then reads the Attendee table through the
 * guide's app database, attached to the main one. The second test stores a limited session in one
 * user's schedule on the server with a raw OkHttp PATCH. It then signs in as a connected user and
 * opens the schedule screen, which is what fetches and stores connection rows.
 */
package com.sydato.android.network;

import static com.sydato.android.GuideTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.sydato.android.EventConnection;
import com.sydato.android.EventConnectionDao;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.controller.sync.Edges;
import com.sydato.android.persistence.AttendeesState;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GuideSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/**
 * Saving a guide (GuideSet on GuideSaveComplete) refreshes its attendees from the server: they
 * are stored in the guide's app database with the signed-in user's connection to each. The
 * connections attending sessions are refreshed by the schedule screen (not by a save).
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeeAndConnectionRefreshTest {

    @Test
    public void savedGuideStoresTheServersAttendees() throws Exception {
        pointAtServer();
        signIn("ada@example.org");
        final Application app = installGuide();
        // getSince turning positive is the sign that the attendees refresh after the save has
        // finished.
        waitFor(() -> AttendeesState.getInstance(GUIDE_ID, app).getSince() > 0);

        final GuidebookDatabase db = new GuidebookDatabase(app);
        // A TreeMap sorts by full name, so the string compared below does not depend on row order.
        Map<String, String> stored = new TreeMap<>();
        // The DAO query runs inside runWithAttachedDb, given the downloaded guide's app database
        // path, because the Attendee rows live in that file.
        for (Attendee a : db.runWithAttachedDb(() -> db.newGuideSession().getAttendeeDao().loadAll(),
                GuideSet.get().getDownloadedWithId(GUIDE_ID).getAppDatabasePath())) {
            // The status is empty for attendees with no connection to the signed-in user and
            // "active" for a connected one.
            stored.put(a.getFirstName() + " " + a.getLastName(), a.getStatus());
        }
        // Everyone attending on the server; Ada is connected with Linus only.
        assertEquals("{Ada Lovelace=, Alan Turing=, Grace Hopper=, Linus Pauling=active}", stored.toString());
    }

    @Test
    public void scheduleScreenStoresConnectionsAttendingSessions() throws Exception {
        // Linus has the limited session 1 in his schedule on the server, as his phone would sync it.
        pointAtServer();
        signIn("linus@example.org");
        Application app = installGuide();
        JsonArray objects = new JsonArray();
        // Session 1 goes into the signed-in user's schedule. The item is serialized with the Gson
        // instance in Edges, so its JSON has the shape the sync code sends.
        objects.add(Edges.GSON.toJsonTree(new MyScheduleItem(1L, GUIDE_ID, 0L, false, 0, 1000L, 1L)));
        JsonObject body = new JsonObject();
        body.add("objects", objects);
        // The token of the user signed in at this point authorises the PATCH, so the item lands in
        // that user's schedule.
        Request patch = new Request.Builder().url(Settings.getAPIHost(app) + "/ua/v2/gearsscheduleitems/?limit=0")
                .header("AUTHORIZATION", "GBST " + SessionState.getInstance(app).getData())
                .patch(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // The server must accept the item before the user is switched; otherwise the screen would
        // find nothing to store.
        assertTrue(new OkHttpClient().newCall(patch).execute().isSuccessful());

        // Ada, connected with Linus, opens the schedule: the sessions her connections attend are stored.
        signIn("ada@example.org");
        // Opening the schedule screen, not a guide save, is what starts the connections fetch.
        open(ScheduleActivity.class, guideIntent(ScheduleActivity.class));
        final EventConnectionDao connections = new GuidebookDatabase(app).newAppSession().getEventConnectionDao();
        // Polls because the fetch and store happen in the background after the screen opens.
        waitFor(() -> !connections.loadAll().isEmpty());
        EventConnection stored = connections.loadAll().get(0);
        // Exactly one row is expected, joining session 1 to the user attending it.
        assertEquals("1 4", stored.getEventId() + " " + stored.getUserId());
        assertEquals(1, connections.loadAll().size());
    }
}
