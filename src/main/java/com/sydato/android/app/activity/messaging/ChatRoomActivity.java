/*
 * Hosts the screen for one chat conversation, which opens either for a user to message or for a
 * known conversation id. The two start methods pass the target in different ways. The user travels
 * as a sticky EventBus event wrapped in PublicUserDataContainer, and the conversation id travels
 * as an intent extra; both add a guideId extra and a context-origin tag. onCreate takes the sticky
 * event off the bus and builds the ChatRoomView, preferring the conversation id when one is
 * present. onSaveInstanceState stores the current conversation id so a recreated screen can reopen
 * it. Messaging push handling is turned off between onResume and onPause.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.LocaleUtil;

import de.greenrobot.event.EventBus;

public class ChatRoomActivity extends ObservableActivity {

    /**
     * Public because ChatRoomView.extractExtras reads it. Its values are "attendance" from the
     * user-based start, and "messages" or "global" from the id-based start.
     */
    public static final String CONTEXT_ORIGIN = "context-origin";
    /**
     * The same key names both the intent extra and the saved-state entry, so onCreate reads both
     * sources with it.
     */
    private static final String CONVERSATION_ID = "layer-conversation-id";
    private ChatRoomView chatRoom;


    /**
     * The user is posted as a sticky event and stays on the bus until onCreate removes it. Sticky
     * events are kept per class, so a second call before then replaces the earlier user.
     */
    public static void start(Context context, PublicUser publicUser, long guideId) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        if (publicUser != null) {
            EventBus.getDefault().postSticky(new PublicUserDataContainer(publicUser));
        }
        if (guideId > 0) {
            // The id is narrowed to int, and zero or negative ids add no extra. ChatRoomView
            // builds GuideParams from these extras.
            intent.putExtra("guideId", (int) guideId);
        }
        intent.putExtra(CONTEXT_ORIGIN, "attendance");
        context.startActivity(intent);
    }

    public static void start(Context context, Uri conversationId, long guideId) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        if (conversationId != null) {
            intent.putExtra(CONVERSATION_ID, conversationId);
        }
        if (guideId > 0) {
            intent.putExtra("guideId", (int) guideId);
        }
        // The origin depends only on the guide id: a guideId of 12 gives "messages", and 0 gives
        // "global".
        intent.putExtra(CONTEXT_ORIGIN, guideId > 0 ? "messages" : "global");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri conversationId = getIntent().getParcelableExtra(CONVERSATION_ID);
        // The sticky user is gone once this screen is recreated, so it reopens the conversation
        // that onSaveInstanceState kept.
        if (savedInstanceState != null && savedInstanceState.containsKey(CONVERSATION_ID)) {
            conversationId = savedInstanceState.getParcelable(CONVERSATION_ID);
        }
        // removeStickyEvent both returns and clears the event, so the user is used once. The
        // result is null when nothing was posted, as on the id-based start.
        PublicUserDataContainer publicUser = EventBus.getDefault().removeStickyEvent(PublicUserDataContainer.class);
        View view = null;
        // When both a conversation id and a user are available, the id wins.
        if (conversationId != null) {
            view = ChatRoomView.inflate(this, conversationId);
        } else if (publicUser != null) {
            view = ChatRoomView.inflate(this, publicUser);
        }
        setContentView(view);
        // The view is kept so that onSaveInstanceState can read its current conversation.
        chatRoom = (ChatRoomView) view;
        setActionBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (chatRoom.getConversation() != null) {
            outState.putParcelable(CONVERSATION_ID, chatRoom.getConversation().getId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Disabled only while this screen is resumed. onPause enables it again before calling
        // super, so each resume is paired with an enable.
        MessagingPushReceiver.disable(getApplicationContext());
    }

    @Override
    protected void onPause() {
        MessagingPushReceiver.enable(getApplicationContext());
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        int itemId = item.getItemId();
        // The up arrow simply finishes this activity and returns to whatever screen is below it.
        if (itemId == android.R.id.home) {
            this.finish();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    private void setActionBar() {
        // Hides the home icon and shows the up arrow. The fixed MESSAGES title is later replaced
        // by ChatRoomView.refresh with the participant's name.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.MESSAGES);
    }

    /**
     * Wrapping the user gives the sticky event its own class, so removeStickyEvent picks up
     * exactly this wrapper whatever PublicUser type was passed. Every getter delegates to the
     * wrapped user, except getName, which formats first and last name through LocaleUtil, and the
     * last-status pair.
     */
    private static class PublicUserDataContainer implements PublicUser {

        private final PublicUser publicUser;

        private PublicUserDataContainer(PublicUser publicUser) {
            this.publicUser = publicUser;
        }

        @Override
        public String getId() {
            return publicUser.getId();
        }

        @Override
        public String getIdLegacy() {
            return publicUser.getIdLegacy();
        }

        @Override
        public String getFirstName() {
            return publicUser.getFirstName();
        }

        @Override
        public String getLastName() {
            return publicUser.getLastName();
        }

        @Override
        public String getName(Context context) {
            return publicUser != null ? LocaleUtil.getName(context, publicUser.getFirstName(), publicUser.getLastName()) : "";
        }

        @Override
        public String getGender() {
            return publicUser.getGender();
        }

        @Override
        public String getStatus() {
            return publicUser.getStatus();
        }

        @Override
        public String getAvatarUrl() {
            return publicUser.getAvatarUrl();
        }

        @Override
        public String getCoverUrl() {
            return publicUser.getCoverUrl();
        }

        @Override
        public String getCompany() {
            return publicUser.getCompany();
        }

        @Override
        public String getPosition() {
            return publicUser.getPosition();
        }

        @Override
        public String getLastStatus() {
            // Last status is not carried by the wrapper: the getter returns null and the setter
            // discards its value.
            return null;
        }

        @Override
        public void setLastStatus(String lastStatus) {
        }

    }

}
