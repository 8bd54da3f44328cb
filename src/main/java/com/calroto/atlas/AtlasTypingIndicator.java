/*
 * Tracks which users are typing in one conversation and lets a callback render them. Typing events
 * from the client are filtered by conversation and applied to an ordered set through the view's
 * message queue. Each change hands the callback a read-only snapshot of the set. init() sets the
 * conversation and callback and then clears the set, which reports it once.
 */
package com.calroto.atlas;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.sydato.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows who is typing in one conversation. It listens for typing indicators and hands the set of
 * typing users to its callback, which shows them.
 */
public class AtlasTypingIndicator extends FrameLayout implements LayerTypingIndicatorListener {
    public interface Callback {
        void onTypingUpdate(AtlasTypingIndicator indicator, Set<String> typingUserIds);
    }

    /** Shows "Ann is typing…" or "Ann, Bob are typing…" in the indicator's text; hides it when nobody types. */
    public static class DefaultTypingIndicatorCallback implements Callback {
        private final Atlas.ParticipantProvider participantProvider;

        public DefaultTypingIndicatorCallback(Atlas.ParticipantProvider participantProvider) {
            this.participantProvider = participantProvider;
        }

        @Override
        public void onTypingUpdate(AtlasTypingIndicator indicator, Set<String> typingUserIds) {
            TextView textView = indicator.getTextView();
            // An empty set clears the text and hides the whole indicator view, not just its text.
            if (typingUserIds.isEmpty()) {
                textView.setText("");
                indicator.setVisibility(GONE);
                return;
            }
            List<String> names = new ArrayList<String>();
            for (String userId : typingUserIds) {
                names.add(Atlas.getFullName(participantProvider, userId));
            }
            // Names keep the set's order. With Ann typing first and then Bob, atlas_typing_many
            // gets "Ann, Bob"; a single typer uses atlas_typing_one.
            int format = names.size() == 1 ? R.string.atlas_typing_one : R.string.atlas_typing_many;
            textView.setText(indicator.getContext().getString(format, TextUtils.join(", ", names)));
            indicator.setVisibility(VISIBLE);
        }
    }

    /**
     * A LinkedHashSet keeps users in the order they started typing and ignores repeated STARTED
     * events from the same user.
     */
    private final Set<String> typingUserIds = new LinkedHashSet<String>();
    private final TextView textView;
    private Conversation conversation;
    private Callback callback;

    public AtlasTypingIndicator(Context context) {
        this(context, null);
    }

    public AtlasTypingIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AtlasTypingIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The indicator builds its own full-width text view, which callbacks reach through
        // getTextView().
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public AtlasTypingIndicator init(Conversation conversation, Callback callback) {
        this.conversation = conversation;
        this.callback = callback;
        // Starts from an empty set and reports it at once, so the default callback hides the view
        // until someone types.
        return clear();
    }

    public TextView getTextView() {
        return textView;
    }

    /** Forgets who was typing and returns this indicator (for registering it as a listener). */
    public AtlasTypingIndicator clear() {
        typingUserIds.clear();
        update();
        return this;
    }

    @Override
    public void onTypingIndicator(LayerClient client, Conversation conversation, final String userId, final TypingIndicator indicator) {
        // Events for other conversations, or events that arrive before init(), are dropped.
        if (this.conversation == null || !this.conversation.equals(conversation)) return;
        // The change is posted to the view's UI thread, so updates reach the set there in the
        // order they arrived.
        post(new Runnable() {
            @Override
            public void run() {
                // Only FINISHED removes the user; any other indicator value adds them.
                if (indicator == TypingIndicator.FINISHED) {
                    typingUserIds.remove(userId);
                } else {
                    typingUserIds.add(userId);
                }
                update();
            }
        });
    }

    private void update() {
        // The callback gets a copy, so later changes to the set do not alter what it was handed.
        if (callback != null) callback.onTypingUpdate(this, Collections.unmodifiableSet(new LinkedHashSet<String>(typingUserIds)));
    }
}
