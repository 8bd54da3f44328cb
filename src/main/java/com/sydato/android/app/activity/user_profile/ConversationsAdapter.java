/*
 * Lists the signed-in user's conversations in a RecyclerView. getAndShowAllConversations fills
 * mAllConversations from the client, passes them through filter, copies the result into
 * mConversations and refreshes the list. Item count, view type and binding then read only
 * mConversations. Taps find their conversation from the row's adapter position, which needs the
 * RecyclerView given to init. Subclasses can narrow the list by overriding filter and swap the
 * empty row's layout.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.messaging.client.ConversationsManager;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.app.activity.messaging.client.ParticipantProvider;
import com.sydato.android.messaging.event.MessagesLoaded;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.LocaleUtil;
import com.calroto.atlas.Atlas;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.messaging.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's conversations, one row each named after the other participant; with none,
 * a single empty row (view type 1).
 */
public class ConversationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_EMPTY rows carry no data; only TYPE_CONVERSATION rows get click listeners and a bound
     * name.
     */
    public static final int TYPE_CONVERSATION = 0;
    public static final int TYPE_EMPTY = 1;

    public interface ConversationClickListener {
        void onItemClick(Conversation conversation);
    }

    public interface ConversationLongClickListener {
        void onItemLongClick(Conversation conversation);
    }

    protected final Context mContext;
    private LayerClient mLayerClient;
    private final ConversationsManager mConversationsManager;
    private final ParticipantProvider mParticipantProvider;
    /**
     * Set by init; while it is null, taps find no position and report no conversation.
     */
    private RecyclerView mRecyclerView;
    private ConversationClickListener mClickListener;
    private ConversationLongClickListener mLongClickListener;
    /** Every conversation loaded; the shown ones are in mConversations. */
    protected final List<Conversation> mAllConversations = new ArrayList<>();
    protected final List<Conversation> mConversations = new ArrayList<>();

    public ConversationsAdapter(Context context) {
        mContext = context;
        mLayerClient = LayerClientManager.getInstance(context).getLayerClient();
        mConversationsManager = new ConversationsManager(context, mLayerClient);
        mParticipantProvider = new ParticipantProvider(context);
    }

    public void init(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public LayerClient getLayerClient() {
        return mLayerClient;
    }

    public ConversationsManager getConversationsManager() {
        return mConversationsManager;
    }

    public void setmClickListener(ConversationClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setmLongClickListener(ConversationLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    /**
     * Counts real conversations only; getItemCount still reports 1 when this is 0.
     */
    public int getConversationsSize() {
        return mConversations.size();
    }

    /**
     * Reloads the conversations from the client (none when signed out) and tells MessagesLoaded.
     */
    public void getAndShowAllConversations() {
        // Cleared first, so for a signed-out user or an unauthenticated client the list stays
        // empty and the empty row shows.
        mAllConversations.clear();
        if (SessionState.getInstance(mContext).isUserLoggedIn() && mLayerClient.isAuthenticated()) {
            for (Conversation conversation : mLayerClient.getConversations()) {
                // Null and deleted conversations are skipped; each kept one has its participant
                // data refreshed before it is shown.
                if (conversation != null && !conversation.isDeleted()) {
                    mParticipantProvider.refresh(conversation);
                    mAllConversations.add(conversation);
                }
            }
        }
        showConversations(filter(mAllConversations));
        // Posted after every reload, whether or not any conversation was found.
        new MessagesLoaded().post();
    }

    /**
     * The conversations to show out of all loaded; all of them here.
     */
    protected List<Conversation> filter(List<Conversation> all) {
        return all;
    }

    protected void showConversations(List<Conversation> conversations) {
        // Copied before the clear, so a caller passing mConversations itself still gets its
        // contents shown rather than an empty list.
        List<Conversation> shown = new ArrayList<>(conversations);
        mConversations.clear();
        mConversations.addAll(shown);
        notifyDataSetChanged();
    }

    protected String getParticipantName(Conversation conversation) {
        Atlas.Participant participant = mConversationsManager.getParticipant(conversation, mParticipantProvider);
        // A conversation with no known participant gets an empty name.
        return participant == null ? "" : LocaleUtil.getName(mContext, participant.getFirstName(), participant.getLastName());
    }

    public void onEventMainThread(LayerChangeEvent event) {
        mLayerClient = event.getClient();
    }

    protected @LayoutRes int getEmptyViewLayoutResource() {
        return R.layout.item_conversation_empty;
    }

    @Override
    public int getItemCount() {
        // With no conversations, one row is still reported so the empty layout has a position;
        // with 3 conversations this gives 3.
        return mConversations.isEmpty() ? 1 : mConversations.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, since the list is either all conversations or the
        // single empty row.
        return mConversations.isEmpty() ? TYPE_EMPTY : TYPE_CONVERSATION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_EMPTY) {
            // The empty row gets no listeners, so tapping it does nothing.
            return new RecyclerView.ViewHolder(inflater.inflate(getEmptyViewLayoutResource(), parent, false)) {};
        }
        View view = inflater.inflate(R.layout.item_conversation, parent, false);
        // The same two listeners serve every row; the position is looked up at tap time, so
        // recycled views stay correct.
        view.setOnClickListener(rowClickListener);
        view.setOnLongClickListener(rowLongClickListener);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CONVERSATION) {
            ((TextView) holder.itemView.findViewById(R.id.name)).setText(getParticipantName(mConversations.get(position)));
        }
    }

    private Conversation conversationOf(View row) {
        // getChildAdapterPosition gives NO_POSITION, which is -1, for a view with no adapter
        // position; the bounds check then yields null, as it does for a position past the end.
        int position = mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(row);
        return position >= 0 && position < mConversations.size() ? mConversations.get(position) : null;
    }

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                // Called even when no conversation is found, and then receives null.
                mClickListener.onItemClick(conversationOf(v));
            }
        }
    };

    private final View.OnLongClickListener rowLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Conversation conversation = conversationOf(v);
            // A long press is consumed only when a conversation is found and a listener is set;
            // returning false otherwise lets the view handle it as usual.
            if (mLongClickListener != null && conversation != null) {
                mLongClickListener.onItemLongClick(conversation);
                return true;
            }
            return false;
        }
    };
}
