/*
 * Wraps an attendee search as a Task: the constructor builds the SearchAttendees once, execute
 * runs it capped at the given limit, and onPostExecute hands the SearchResult to the listener.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.model.SearchResult;
import com.sydato.android.network.Task;
import com.sydato.android.util.Guide;

public class SearchAttendeesAsync extends Task<SearchResult> {

    private final SearchAttendees search;
    private final int limit;
    private Listener listener;

    public interface Listener {
        void onPostExecute(SearchResult result, SearchAttendeesAsync task);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SearchAttendeesAsync(String query, int limit, Guide guide, Context context) {
        this.search = new SearchAttendees(query, guide, new GuidebookDatabase(context), context);
        this.limit = limit;
    }

    @Override
    protected SearchResult execute() {
        return search.search(limit);
    }

    @Override
    protected void onPostExecute() {
        // With no listener set, the finished result is dropped silently.
        if (listener != null) listener.onPostExecute(getResult(), this);
    }

}
