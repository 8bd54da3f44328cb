/*
 * Robolectric tests drive the app's messaging screens end to end. Each test signs in one seeded
 * user to capture their identity, then signs in as another, reaches a chat room through a public
 * profile or the drawer's conversation list, acts there, and checks the outcome through the room's
 * newest message part, the stub server's record, notifications or started intents. The helpers
 * share the application from setUp and the process-wide LayerClientManager singleton, so a normal
 * sign-in first disconnects the current client. idle pumps the main looper with pauses, so
 * background messaging and network work can post its results before assertions read them.
 */
package com.sydato.android.app.activity.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sydato.android.CurrentUser;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.app.activity.attendees.publicprofile.SendMessageButtonView;
import com.sydato.android.app.activity.ImagePreviewActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.model.GuidebookCredentials;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.calroto.atlas.AtlasMessagesList;
import com.calroto.atlas.AtlasTypingIndicator;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.LayerClientImpl;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import stubserver.StubServer;
import support_retrofit.mime.TypedString;

/**
 * Against the replacement server: the conversation list, the chat room and chat pushes; a large
 * image goes up and comes down as content.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {
    /**
     * Set by setUp before every test; the helpers read system services, permissions and queued
     * started activities from it through Robolectric shadows.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = GuideTestSupport.installGuide();
    }

    @After
    public void tearDown() {
        GuideTestSupport.closeShown();
    }

    @Test
    public void textSentFromAProfileShowsInTheOthersListAndChatRoom() throws Exception {
        // Signing in as Grace only captures her CurrentUser; the next sign-in switches the app and
        // its messaging client to Ada, who does the sending.
        CurrentUser grace = signIn("grace@example.org");
        signIn("ada@example.org");
        Activity room = chatFromProfile(grace);
        send(room, "Hello Grace");

        // Switching back disconnects Ada's client and connects one for Grace, whose conversation
        // list then has to offer the room with Ada.
        signIn("grace@example.org");
        assertEquals("Hello Grace", new String(lastPart(chatFromList("Ada Lovelace")).getData()));
    }

    /** A chat room opened from a profile and rebuilt from its start and saved state (as after process death) still shows that conversation. */
    @Test
    public void aChatRoomOpenedFromAProfileKeepsItsConversationWhenRecreated() throws Exception {
        CurrentUser grace = signIn("grace@example.org");
        signIn("ada@example.org");
        // One intent serves both rooms: the first is built from a copy, and the rebuild uses the
        // original together with the saved bundle.
        Intent start = messageFromProfile(grace);
        // Copying keeps any change the first room makes to its own intent away from the original
        // that is reused for the rebuild.
        ActivityController<ChatRoomActivity> screen = Robolectric.buildActivity(ChatRoomActivity.class, new Intent(start)).setup().visible();
        idle();
        send(screen.get(), "Hello Grace");
        Bundle state = new Bundle();
        // State is captured before teardown; setup(state) below hands it to the new instance's
        // create and restore steps.
        screen.saveInstanceState(state).pause().stop().destroy();
        Activity room = Robolectric.buildActivity(ChatRoomActivity.class, start).setup(state).visible().get();
        idle();
        // The title names the other participant, Grace, not the signed-in Ada.
        assertEquals("Grace Hopper", ((AppCompatActivity) room).getSupportActionBar().getTitle().toString());
        assertEquals("Hello Grace", new String(lastPart(room).getData()));
    }

    @Test
    public void textLikeAnAttachmentTagIsSentAsText() throws Exception {
        CurrentUser grace = signIn("grace@example.org");
        signIn("ada@example.org");
        Activity room = chatFromProfile(grace);
        // A body shaped like an attachment marker must reach the message part unchanged instead of
        // being turned into an attachment.
        send(room, "[attachment=1] is the agenda");
        assertEquals("[attachment=1] is the agenda", new String(lastPart(room).getData()));
    }

    @Test
    public void longPressDeletesAConversationFromTheList() throws Exception {
        CurrentUser alan = signIn("alan@example.org");
        signIn("grace@example.org");
        Activity room = chatFromProfile(alan);
        send(room, "Lunch?");
        Activity list = GuideTestSupport.fromDrawer("Messages");
        RecyclerView conversations = (RecyclerView) list.findViewById(R.id.conversation_list);
        int before = conversations.getAdapter().getItemCount();
        // Whatever sits in the first row is long-pressed; the assertion only needs the count to
        // fall by one, so the row's identity does not matter.
        layOut(conversations).getChildAt(0).performLongClick();
        idle();
        // performItemClick uses only the position here, so no row view is passed; entry 0 is the
        // action the count check expects to delete.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(before - 1, conversations.getAdapter().getItemCount());
    }

    /** The actions dialog restored with its screen from saved state (as after process death) still deletes the long-pressed conversation. */
    @Test
    public void theActionsDialogRestoredFromSavedStateStillDeletesTheConversation() throws Exception {
        CurrentUser alan = signIn("alan@example.org");
        signIn("grace@example.org");
        send(chatFromProfile(alan), "Lunch?");
        // Looked up before the screen is rebuilt, so its deleted flag can still be read once the
        // restored dialog has acted.
        Conversation lunch = conversationWith(LayerClientManager.getInstance(app).getLayerClient(), alan);
        Activity list = GuideTestSupport.fromDrawer("Messages");
        RecyclerView rows = layOut((RecyclerView) list.findViewById(R.id.conversation_list));
        // Rows are matched by their shown name because the conversation with Alan need not be the
        // top row; a match's long press opens the actions dialog.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (GuideTestSupport.shows(rows.getChildAt(i), "Alan Turing")) rows.getChildAt(i).performLongClick();
        }
        idle();
        Bundle state = new Bundle();
        // Saved while the dialog is open, so the bundle holds the dialog's state together with the
        // screen's.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(list, state);

        // A new container from the same intent and bundle has to bring the dialog back; the latest
        // alert dialog below is that restored one.
        Robolectric.buildActivity(ContainerActivity.class, list.getIntent()).setup(state).visible();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertTrue(lunch.isDeleted());
    }

    @Test
    public void theCurrentLocationIsSentAsCoordinates() throws Exception {
        CurrentUser ada = signIn("ada@example.org");
        signIn("alan@example.org");
        // Both location permissions are granted first so the location action is not held up by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity room = chatFromProfile(ada);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.5);
        here.setLongitude(9.9);
        here.setTime(System.currentTimeMillis());
        // The fix goes to the shadow location manager before the action is tapped, and idle lets
        // any listener receive it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        room.findViewById(R.id.actionAttachmentLocation).performClick();
        // The positive button sends the location; the expected body holds lat 53.5 and lon 9.9
        // exactly as formatted, including the space after the comma.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        MessagePart part = lastPart(room);
        assertEquals("location/coordinate", part.getMimeType());
        assertEquals("{\"lat\":53.5, \"lon\":9.9}", new String(part.getData()));
    }

    @Test
    public void tappingAnImageMessageOpensItsPreview() throws Exception {
        CurrentUser alan = signIn("alan@example.org");
        signIn("ada@example.org");
        LayerClient client = LayerClientManager.getInstance(app).getLayerClient();
        Activity room = chatFromProfile(alan);
        Conversation conversation = conversationWith(client, alan);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 4 by 4 JPEG keeps the part small; it is sent through the client directly, not the
        // room's UI.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        MessagePart image = client.newMessagePart("image/jpeg", jpeg.toByteArray());
        conversation.send(client.newMessage(Arrays.asList(image)));
        idle();
        // Position count minus one is the newest cell, the image just sent.
        messages(room).performItemClick(null, messages(room).getAdapter().getCount() - 1, 0);
        // Taken from the application's queue of started activities; the preview must carry the
        // image URI extra.
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertNotNull(preview.getParcelableExtra("ImageUri"));
    }

    @Test
    public void aChatPushDeliveredByGcmShowsTheNotificationThatOpensTheConversation() throws Exception {
        CurrentUser grace = signIn("grace@example.org");
        // Ada's CurrentUser is kept so her conversation can be found by her id once Grace is
        // signed in.
        CurrentUser ada = signIn("ada@example.org");
        send(chatFromProfile(grace), "Hi");
        signIn("grace@example.org");
        LayerClient client = LayerClientManager.getInstance(app).getLayerClient();
        Conversation conversation = conversationWith(client, ada);
        // As GCM delivers the messaging service's push: the sent message's alert text and its conversation.
        String alertKey = Message.ReservedMetadataKeys.PushNotificationAlertMessageKey.getKey();
        // The alert text is copied from the newest message's metadata, so the push carries what
        // the sender attached to "Hi".
        List<Message> sent = client.getMessages(conversation);
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra("from", app.getString(R.string.gcm_sender_id))
                .putExtra(alertKey, sent.get(sent.size() - 1).getMetadata().get(alertKey))
                .putExtra("layer-conversation-id", conversation.getId().toString());
        // The broadcast below requires receivers to hold the SEND permission, so the app is
        // granted it first.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendOrderedBroadcast(gcm, "com.google.android.c2dm.permission.SEND");
        idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted under id 8; a notification under any other id would
        // leave this null and fail the lines below.
        Notification notification = shadowOf(manager).getNotification(8);
        assertEquals("Ada Lovelace", shadowOf(notification).getContentTitle().toString());
        assertEquals("Hi", shadowOf(notification).getContentText().toString());
        // Starting the pending intent's saved intent shows where a tap on the notification leads:
        // a chat room whose newest part is "Hi".
        Activity room = start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(ChatRoomActivity.class, room.getClass());
        assertEquals("Hi", new String(lastPart(room).getData()));
        // After clearing, the manager must hold no notifications at all, not only none for this
        // chat.
        MessagingPushReceiver.clearNotification(app);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        CurrentUser grace = signIn("grace@example.org");
        signIn("ada@example.org");
        Activity room = chatFromProfile(grace);
        // Before any message exists the list may have no adapter, so a missing adapter counts as
        // zero rows.
        int shown = messages(room).getAdapter() == null ? 0 : messages(room).getAdapter().getCount();
        send(room, "");
        assertEquals(shown, messages(room).getAdapter() == null ? 0 : messages(room).getAdapter().getCount());
        // An empty field leaves the send button disabled, which is why the click above added no
        // row.
        assertFalse(room.findViewById(R.id.actionSend).isEnabled());
    }

    @Test
    public void typingInOnesChatRoomShowsTheIndicatorInTheOthers() throws Exception {
        CurrentUser grace = signIn("grace@example.org");
        signIn("linus@example.org");
        // Kept because the other-device sign-in replaces the singleton while this manager's client
        // stays connected and keeps sending typing events.
        LayerClientManager linusDevice = LayerClientManager.getInstance(app);
        Activity linusRoom = chatFromProfile(grace);
        send(linusRoom, "Coffee?");

        // true leaves Linus's client connected and gives Grace her own client from a fresh
        // singleton.
        signIn("grace@example.org", true);
        final AtlasTypingIndicator indicator = (AtlasTypingIndicator) chatFromList("Linus Pauling").findViewById(R.id.typingIndicator);
        ((EditText) linusRoom.findViewById(R.id.messageField)).setText("Sure, at");
        GuideTestSupport.waitFor(() -> indicator.getVisibility() == View.VISIBLE);
        assertEquals("Linus Pauling is typing…", indicator.getTextView().getText().toString());
        ((EditText) linusRoom.findViewById(R.id.messageField)).setText("");
        GuideTestSupport.waitFor(() -> indicator.getVisibility() == View.GONE);
        // This manager can no longer be reached through the singleton, so it is disconnected here
        // directly.
        linusDevice.disconnect();
    }

    @Test
    public void anImagePickedFromTheGalleryIsSentAndTheOtherReceivesIt() throws Exception {
        CurrentUser alan = signIn("alan@example.org");
        signIn("linus@example.org");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity room = chatFromProfile(alan);
        // Only the camera intent is checked: its output file has to sit in the app's pictures
        // directory on external storage.
        room.findViewById(R.id.actionAttachmentCamera).performClick();
        Intent camera = shadowOf(room).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getParentFile());

        room.findViewById(R.id.actionAttachmentImage).performClick();
        Intent chooser = shadowOf(room).getNextStartedActivity();
        // The chooser wraps the real pick request in EXTRA_INTENT, whose type must accept any
        // image.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A 40 by 30 PNG in the cache directory serves as the picked image; its file URI goes back
        // to the room as the chooser's result.
        File picked = new File(app.getCacheDir(), "harbour.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(room).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        EditText field = (EditText) room.findViewById(R.id.messageField);
        // A picked image appears as exactly one ImageSpan inside the message field before it is
        // sent.
        assertEquals(1, field.getText().getSpans(0, field.length(), ImageSpan.class).length);
        room.findViewById(R.id.actionSend).performClick();
        idle();
        // The sender's bytes are the reference: Alan must get the same bytes typed as JPEG,
        // although the picked file was a PNG.
        byte[] sent = lastPart(room).getData();

        signIn("alan@example.org");
        MessagePart image = lastPart(chatFromList("Linus Pauling"));
        assertEquals("image/jpeg", image.getMimeType());
        assertArrayEquals(sent, image.getData());
    }

    @Test
    public void aLargeImageGoesUpAsContentAndTheOtherFetchesIt() throws Exception {
        CurrentUser ada = signIn("ada@example.org");
        signIn("linus@example.org");
        LayerClient client = LayerClientManager.getInstance(app).getLayerClient();
        Activity room = chatFromProfile(ada);
        send(room, "The harbour:");
        int[] noise = new int[400 * 300];
        Random random = new Random(34);
        // ORing in 0xff000000 makes each random pixel opaque; such noise compresses poorly, so the
        // 400 by 300 JPEG outgrows the inline limit, and seed 34 gives the same bytes on every
        // run.
        for (int i = 0; i < noise.length; i++) noise[i] = random.nextInt() | 0xff000000;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(noise, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] sent = jpeg.toByteArray();
        // Checks the premise: an image small enough to go inline would not exercise the content
        // upload at all.
        assertTrue(sent.length > LayerClientImpl.MAX_INLINE_PART_BYTES);
        conversationWith(client, ada).send(client.newMessage(Arrays.asList(client.newMessagePart("image/jpeg", sent))));
        idle();
        // Sending completes in the background, so the test waits until the newest shown message
        // reports sent before asking the server.
        GuideTestSupport.waitFor(() -> lastPart(room).getMessage().isSent());
        // In the stub server's newest message, a part sent as content has no inline body, and its
        // content object's downloadUrl must serve the exact uploaded bytes.
        JsonObject part = StubServer.shared().messaging().lastMessage().getAsJsonArray("parts").get(0).getAsJsonObject();
        assertFalse(part.has("body"));
        assertArrayEquals(sent, IOUtils.toByteArray(new URL(part.getAsJsonObject("content").get("downloadUrl").getAsString())));

        signIn("ada@example.org");
        Activity adaRoom = chatFromList("Linus Pauling");
        // Ada's copy appears before its data arrives; waitFor polls until the fetched bytes are
        // filled in.
        GuideTestSupport.waitFor(() -> lastPart(adaRoom).getData() != null);
        assertArrayEquals(sent, lastPart(adaRoom).getData());
    }

    private CurrentUser signIn(String email) throws Exception {
        return signIn(email, false);
    }

    /**
     * Signs in as the app does after login, which also authenticates the messaging client; on another
     * device, the user gets a messaging client of its own while the one before stays signed in.
     */
    private CurrentUser signIn(String email, boolean anotherDevice) throws Exception {
        // Only a same-device sign-in disconnects the current client; idle lets that disconnect
        // settle before the login call.
        if (!anotherDevice) LayerClientManager.getInstance(app).disconnect();
        idle();
        // Logs in through the app's API with the seeded password, then stores the session data and
        // profile as the app does before the messaging client connects.
        UserSignInResponse response = ApiUtil.newApi(app).loginIn(new TypedString("gb"), new TypedString(""),
                new TypedString(new GuidebookCredentials(email, GuideTestSupport.SEED_PASSWORD).toQuery()));
        SessionState.getInstance(app).setData(response.getData().getGbst());
        if (anotherDevice) {
            // For another device the private static instance is set to null, so getInstance builds
            // a new manager while the earlier one keeps its connection.
            Field manager = LayerClientManager.class.getDeclaredField("instance");
            manager.setAccessible(true);
            manager.set(null, null);
        }
        AccountUtil.setUserProfile(response.getData(), app);
        LayerClientManager.getInstance(app).connect();
        idle();
        // Asserted here, so a later failure cannot come from an unauthenticated messaging client.
        assertTrue(LayerClientManager.getInstance(app).getLayerClient().isAuthenticated());
        return CurrentUserState.getInstance(app).getData();
    }

    /** Opens the user's public profile and taps its send-message button, shown as the guide has messages, which opens the chat room. */
    private Activity chatFromProfile(CurrentUser user) throws InterruptedException {
        return start(messageFromProfile(user));
    }

    /** Opens the user's public profile and taps its send-message button; the intent of the chat room it starts. */
    private Intent messageFromProfile(CurrentUser user) throws InterruptedException {
        PublicProfileActivity.start(app, user, GuideTestSupport.GUIDE_ID);
        // In Robolectric PublicProfileActivity.start only queues an intent; startNext builds the
        // profile activity from it.
        Activity profile = startNext();
        View message = GuideTestSupport.find(profile.getWindow().getDecorView(), SendMessageButtonView.class);
        assertEquals(View.VISIBLE, message.getVisibility());
        message.performClick();
        idle();
        // The click only queues the chat room's intent; returning it lets callers build the room
        // themselves, even twice.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the conversations list from the guide's drawer and taps the conversation with the named user, which opens the chat room. */
    private Activity chatFromList(String name) throws Exception {
        Activity list = GuideTestSupport.fromDrawer("Messages");
        // Laying the list out creates the rows that the click below searches by name.
        layOut((RecyclerView) list.findViewById(R.id.conversation_list));
        GuideTestSupport.click(list.getWindow().getDecorView(), name);
        return startNext();
    }

    private Activity startNext() throws InterruptedException {
        // Builds the most recently queued activity; if nothing was queued, the intent is null and
        // start fails.
        return start(shadowOf(app).getNextStartedActivity());
    }

    private Activity start(Intent intent) throws InterruptedException {
        Activity activity;
        try {
            // The class comes from the intent's component, so only explicit intents work; setup
            // and visible take the activity to resumed with an attached window so its views
            // respond to clicks.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        idle();
        return activity;
    }

    /** Lets the messaging client and the server answer, then runs what they posted. */
    /** The signed-in user's conversation that has the user among its participants. */
    private static Conversation conversationWith(LayerClient client, CurrentUser user) {
        // If several conversations include the user, the last one in the client's order wins; when
        // none do, null is returned.
        Conversation conversation = null;
        for (Conversation c : client.getConversations()) {
            if (c.getParticipants().contains(user.getIdLegacy())) conversation = c;
        }
        return conversation;
    }

    private static void idle() throws InterruptedException {
        // Thirty rounds of draining the main looper and sleeping 50 ms give background threads
        // about 1.5 seconds to post work, which the following round then runs.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void send(Activity room, String text) throws InterruptedException {
        ((EditText) room.findViewById(R.id.messageField)).setText(text);
        room.findViewById(R.id.actionSend).performClick();
        idle();
    }

    private static ListView messages(Activity room) {
        return (ListView) room.findViewById(R.id.atlas_messages_list);
    }

    private static MessagePart lastPart(Activity room) {
        ListView messages = messages(room);
        // Reads the newest cell's MessagePart; a list without an adapter or rows makes this throw.
        return ((AtlasMessagesList.Cell) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1)).messagePart;
    }

    /** Lays the list out so its rows exist. */
    private static RecyclerView layOut(RecyclerView conversations) {
        // A measure spec of 0 means unspecified size; laying the list out to 480 by 800 then gives
        // the RecyclerView room to create its visible rows.
        conversations.measure(0, 0);
        conversations.layout(0, 0, 480, 800);
        return conversations;
    }
}
