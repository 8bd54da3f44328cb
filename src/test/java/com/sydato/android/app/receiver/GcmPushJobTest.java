/*
 * Sends push messages through the app's GCM receiver the way GCM sends them, then checks what each
 * message type leaves behind. Depending on the type, that is a posted notification and the
 * activity its tap opens, rows pulled into the local database, or a changed planner setup state.
 * setUp installs a guide, calls Push.useGCM, and stores a session token and the signed-in user
 * "1"; every test relies on these. push sends an ordered broadcast and then idles, so the
 * notification manager shadow can be read straight after. Tests whose effect comes from a sync
 * started by the push poll with GuideTestSupport.waitFor, after serverPatch has put a row on the
 * server for that sync to fetch.
 */
package com.sydato.android.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.sydato.android.CurrentUser;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDetails;
import com.sydato.android.app.activity.InboxActivity;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.app.activity.user_profile.ProfilePageAdapter;
import com.sydato.android.app.activity.user_profile.UserProfileActivity;
import com.sydato.android.controller.Push;
import com.sydato.android.controller.UpdateMessages;
import com.sydato.android.controller.sync.Edges;
import com.sydato.android.controller.sync.local.TodoItemResource;
import com.sydato.android.controller.sync.local.TodoListResource;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.SessionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Each push type, delivered to GcmBroadcastReceiver as GCM delivers it, gives its result. */
@RunWith(RobolectricTestRunner.class)
public class GcmPushJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // installGuide returns the Application that every broadcast, preference and database in
        // these tests goes through.
        app = GuideTestSupport.installGuide();
        Push.useGCM(app);
        // serverPatch authorizes with this same "token", and the user id "1" is what the type 1
        // and 2 pushes address in their "r" field.
        SessionState.getInstance(app).setData("token");
        CurrentUserState.getInstance(app).setData(new CurrentUser("1"));
    }

    @Test
    public void inboundConnectionRequestOpensConnections() {
        push("{\"t\":1,\"r\":\"1\",\"m\":\"Grace Hopper wants to connect\",\"meta\":{}}");
        // This push is addressed to "2", not the signed-in user "1". onlyNotification demands
        // exactly one notification, so a notification from this push would fail the test.
        push("{\"t\":1,\"r\":\"2\",\"m\":\"Not for this user\",\"meta\":{}}");
        assertConnectionNotification("Grace Hopper wants to connect");
    }

    @Test
    public void activeConnectionOpensConnections() {
        push("{\"t\":2,\"r\":\"1\",\"m\":\"You and Grace Hopper are connected\",\"meta\":{}}");
        assertConnectionNotification("You and Grace Hopper are connected");
    }

    @Test
    public void todoPushPullsLists() throws Exception {
        // A list "t-7" with details and no items, serialized with the same Edges.GSON the sync
        // edges use.
        JsonObject list = Edges.GSON.toJsonTree(new TodoListResource(new TodoList("t-7", false, 1L, 1L),
                new TodoListDetails("t-7", "Harbour Tech", 1L, 1L), new ArrayList<TodoItemResource>())).getAsJsonObject();
        // The list is stored on the server before the push, so the pull the push starts has
        // something to fetch.
        serverPatch("/ua/v2/todolists/?limit=0", list);
        // A type 4 push carries no message, so only the pulled list is asserted, never a
        // notification.
        push("{\"t\":4}");
        // waitFor polls the database because the pull finishes outside the broadcast.
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return new GuidebookDatabase(app).newAppSession().getTodoListDao().load("t-7") != null;
            }
        });
    }

    @Test
    public void mySchedulePushPullsItemsAndNotifies() throws Exception {
        serverPatch("/ua/v2/gearsscheduleitems/?limit=0",
                Edges.GSON.toJsonTree(new MyScheduleItem(9001L, GuideTestSupport.GUIDE_ID, 0L, false, 0, 1000L, 1L)).getAsJsonObject());
        // With "disp" and "m" set, this push is expected both to pull the item and to post a
        // notification whose link opens the schedule.
        push("{\"t\":5,\"disp\":1,\"m\":\"Your schedule changed\",\"u\":\"gb://guide/101/schedule\"}");
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return new GuidebookDatabase(app).newAppSession().getMyScheduleItemDao().load(9001L) != null;
            }
        });
        Notification n = onlyNotification();
        // For this type the message is the notification's content text, whereas the untyped push
        // below puts it in the title.
        assertEquals("Your schedule changed", shadowOf(n).getContentText().toString());
        assertEquals(ScheduleActivity.class.getName(), tapTarget(n).getComponent().getClassName());
    }

    @Test
    public void externalPlannerSyncFinished() {
        // A one-element array, so the anonymous listener can count the change messages it
        // receives.
        final int[] told = {0};
        new BroadcastMessageManager(app).registerListener(MysSessionState.makeChangeEventKey(GuideTestSupport.GUIDE_ID),
                new MessageListener() {
                    @Override public void onMessage() {
                        told[0]++;
                    }
                });
        // The setup state starts at 1 so that the push's move to 2 can be seen.
        new MysSessionState(app).setSetupState(1);
        // For type 6, "m" is itself a JSON string naming guide 101, escaped once for the Java
        // literal and once for the outer JSON.
        push("{\"t\":6,\"m\":\"{\\\"guide_id\\\":101}\"}");
        assertEquals(2, new MysSessionState(app).getSetupState());
        // Exactly one change message arrives on guide 101's key.
        assertEquals(1, told[0]);
    }

    @Test
    public void otherPushNotifiesAndOpensItsLink() {
        // A push with no "t" is handled as a plain notification: "m" becomes the title and the "u"
        // link decides the activity the tap opens.
        push("{\"m\":\"Doors open at nine\",\"u\":\"gb://guide/101/schedule\"}");
        Notification n = onlyNotification();
        assertEquals("Doors open at nine", shadowOf(n).getContentTitle().toString());
        assertEquals(ScheduleActivity.class.getName(), tapTarget(n).getComponent().getClassName());
    }

    @Test
    public void inboxPushRefreshesThatInbox() throws Exception {
        // Emptying the messages and clearing the inbox-initialized flags makes the refresh started
        // by this push the only source of the rows counted below.
        new GuidebookDatabase(app).newAppSession().getMessageDao().deleteAll();
        app.getSharedPreferences("is_inbox_initialized", Context.MODE_PRIVATE).edit().clear().commit();
        // The "i=1" in the link names inbox 1, the same inbox that isInboxInitialized is asked
        // about below.
        push("{\"m\":\"New message\",\"u\":\"gb://guide/101/messages?i=1\"}");
        assertEquals(InboxActivity.class.getName(), tapTarget(onlyNotification()).getComponent().getClassName());
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return UpdateMessages.isInboxInitialized(app, 1);
            }
        });
        // The table was emptied above, so both rows came from the refresh.
        assertEquals(2, new GuidebookDatabase(app).newAppSession().getMessageDao().loadAll().size());
    }

    @Test
    public void pushWithoutMsgIsIgnored() {
        // No "msg" extra is added, and nothing may be posted.
        push(null);
        assertEquals(0, shadowOf(manager()).size());
    }

    /** As GCM delivers a message: an ordered broadcast of RECEIVE to the app's category, held to GCM's SEND permission. */
    private void push(String msg) {
        // The intent has the action, the app's package as category and target, and a "from" taken
        // from the app's gcm_sender_id resource, as a real GCM delivery would carry.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra("from", app.getString(com.sydato.android.R.string.gcm_sender_id));
        if (msg != null) {
            intent.putExtra("msg", msg);
        }
        // GCM holds the SEND permission the receiver asks of its sender.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendOrderedBroadcast(intent, "com.google.android.c2dm.permission.SEND");
        // Idling lets the broadcast, and the work it posts to the main looper, run before the
        // caller asserts.
        GuideTestSupport.idle();
    }

    /** Stores a row on the replacement server as another of the user's devices would. */
    private void serverPatch(String path, JsonObject row) throws Exception {
        // The body takes the shape {"objects":[row]}, a batch holding one row.
        JsonArray objects = new JsonArray();
        objects.add(row);
        JsonObject body = new JsonObject();
        body.add("objects", objects);
        // The PATCH goes to the app's configured API host, using the token stored in setUp.
        Request request = new Request.Builder().url(Settings.getAPIHost(app) + path)
                .header("AUTHORIZATION", "GBST token")
                .patch(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // A rejected write fails the test here, before any push depends on the row.
        assertTrue(new OkHttpClient().newCall(request).execute().isSuccessful());
    }

    private void assertConnectionNotification(String title) {
        Notification n = onlyNotification();
        assertEquals(title, shadowOf(n).getContentTitle().toString());
        Intent tap = tapTarget(n);
        assertEquals(UserProfileActivity.class.getName(), tap.getComponent().getClassName());
        // The -1 default makes a missing "page" extra fail instead of matching some real page
        // number.
        assertEquals(ProfilePageAdapter.PAGE_CONNECTIONS, tap.getIntExtra("page", -1));
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf(manager()).getAllNotifications();
        // Exactly one notification may be posted, so a stray second notification fails the test as
        // well.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private Intent tapTarget(Notification n) {
        // The intent saved in the PendingIntent's shadow is the one a tap would start; a set
        // component means it names one activity.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertNotNull(intent.getComponent());
        return intent;
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
