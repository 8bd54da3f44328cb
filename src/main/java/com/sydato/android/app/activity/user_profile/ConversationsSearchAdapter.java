/*
 * Narrows the profile's conversation list to those whose participant name contains a search term,
 * ignoring case by lowering both sides with the default locale. search stores the normalised term
 * and re-renders the full list through filter, which the base adapter also calls. With no term
 * every conversation stays, and no match shows the no-results layout.
 */
package com.sydato.android.app.activity.user_profile;

import android.text.TextUtils;

import com.sydato.android.R;
import com.calroto.sdk.messaging.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's conversations narrowed to those whose participant's name contains the search term.
 */
public class ConversationsSearchAdapter extends ConversationsAdapter {
    private String mSearchTerm = "";

    public ConversationsSearchAdapter(UserProfileMessageSearchActivity activity) {
        super(activity);
    }

    public void search(String term) {
        // Trimmed, so a term of only spaces counts as no search; null also clears it.
        mSearchTerm = term == null ? "" : term.trim().toLowerCase(Locale.getDefault());
        showConversations(filter(mAllConversations));
    }

    @Override
    protected List<Conversation> filter(List<Conversation> all) {
        if (TextUtils.isEmpty(mSearchTerm)) {
            return all;
        }
        List<Conversation> result = new ArrayList<>();
        for (Conversation conversation : all) {
            if (getParticipantName(conversation).toLowerCase(Locale.getDefault()).contains(mSearchTerm)) {
                result.add(conversation);
            }
        }
        return result;
    }

    @Override
    protected int getEmptyViewLayoutResource() {
        return R.layout.view_no_search_results;
    }
}
