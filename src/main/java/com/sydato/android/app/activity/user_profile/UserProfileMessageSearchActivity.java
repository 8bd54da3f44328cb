/*
 * Searches the user's conversations. It wires a ConversationsSearchAdapter into the base search
 * screen's list, loads all conversations up front so an empty query shows everything, and passes
 * each typed term to the adapter.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.R;

public class UserProfileMessageSearchActivity extends UserProfileSearchActivity {

    private ConversationsSearchAdapter mMessagesAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserProfileMessageSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSearchEditText.setHint(R.string.SEARCH_MESSAGES);

        mMessagesAdapter = new ConversationsSearchAdapter(this);
        // init receives the RecyclerView before the click handlers are set and before the adapter
        // is attached with setAdapter.
        mMessagesAdapter.init(mConversationListScreenView.getConversationsView());
        // Row clicks and long clicks are handled by the conversation list screen view, not by this
        // activity.
        mMessagesAdapter.setmClickListener(mConversationListScreenView);
        mMessagesAdapter.setmLongClickListener(mConversationListScreenView);
        mConversationListScreenView.getConversationsView().setAdapter(mMessagesAdapter);
        // Fills the list before any typing, so the screen does not open empty.
        mMessagesAdapter.getAndShowAllConversations();
    }

    @Override
    protected void search(String searchTerm) {
        mMessagesAdapter.search(searchTerm);
    }
}
