/*
 * Template for attendee searches that each return one typed section of results. The constructor
 * builds a SearchAttendees over a new GuidebookDatabase, the final execute delegates to the
 * subclass's search hook, and onPostExecute forwards that section to the listener if one is set.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SectionResult;
import com.sydato.android.network.Task;
import com.sydato.android.util.Guide;

public abstract class SearchAttendeesTypeAsync<T extends PublicUser> extends Task<SectionResult<T>> {

    private final SearchAttendees search;
    private Listener listener;

    public interface Listener<T extends PublicUser> {
        void onFinished(SectionResult<T> result, SearchAttendeesTypeAsync<T> task);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SearchAttendeesTypeAsync(String query, Guide guide, Context context) {
        this.search = new SearchAttendees(query, guide, new GuidebookDatabase(context), context);
    }

    @Override
    final protected SectionResult<T> execute() {
        return search(search);
    }

    @Override
    protected void onPostExecute() {
        if (listener != null) listener.onFinished(getResult(), this);
    }

    /**
     * Subclasses pick which query to run on the shared SearchAttendees; whatever they return is
     * what the listener receives.
     */
    protected abstract SectionResult<T> search(SearchAttendees search);
}
