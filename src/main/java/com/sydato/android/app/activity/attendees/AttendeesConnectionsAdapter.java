/*
 * Lists the logged-in user's connections who attend the current guide. refresh queues an attendee
 * search over GlobalsUtil.GUIDE. The listener accepts only the latest search, then starts a
 * GetConnectionUsers fetch. Its result is intersected with the attendees by legacy id and "active"
 * status, and the result is passed to setAllItems. Being logged out, a null search result or a
 * null connection fetch each leads to setAllItems(null).
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.connectionuser.GetConnectionUsers;
import com.sydato.android.app.activity.user_profile.PublicUserRecyclerViewAdapter;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SectionResult;
import com.sydato.android.persistence.SearchAllAsync;
import com.sydato.android.persistence.SearchAttendeesTypeAsync;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GlobalsUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AttendeesConnectionsAdapter extends PublicUserRecyclerViewAdapter<ConnectionUser> {
    /**
     * Holds the most recently queued search, so the listener can tell current results from ones a
     * newer refresh has replaced.
     */
    private SearchAttendeesTypeAsync mCurrentSearch;

    public AttendeesConnectionsAdapter(Context context, View.OnClickListener onImageClickedListener) {
        super(context, onImageClickedListener, true);
    }

    public AttendeesConnectionsAdapter(Context context, View.OnClickListener onImageClickedListener, boolean showAlphabetHeaders) {
        super(context, onImageClickedListener, showAlphabetHeaders);
    }

    /**
     * Each refresh restarts the whole two-step load: attendee search first, then the connection
     * fetch.
     */
    @Override
    public void refresh() {
        searchAttendees();
    }

    @Override
    protected @LayoutRes int getEmptyViewLayoutResource() {
        return R.layout.view_empty_connections;
    }

    @Override
    protected int getAttendeeAdapterItemViewType() {
        return AttendeeAdapterItem.CONNECTION;
    }

    @Override
    protected RecyclerView.ViewHolder getSearchResultViewHolder(final ViewGroup viewGroup) {
        return ViewHolderAttendee.create(viewGroup);
    }

    // Populate attendee area with connections attending
    private void searchAttendees() {
        // A logged-out user has no connections, so the list is cleared without querying anything.
        if (SessionState.getInstance(mContext).isUserLoggedIn()) {
            mCurrentSearch = new SearchAllAsync("", 0, GlobalsUtil.GUIDE, mContext);
            mCurrentSearch.setListener(mSearchAttendeesAsyncListener);
            mCurrentSearch.queue();
        } else {
            setAllItems(null);
        }
    }

    private SearchAttendeesTypeAsync.Listener mSearchAttendeesAsyncListener = new SearchAttendeesTypeAsync.Listener<PublicUser>() {
        public void onFinished(SectionResult<PublicUser> result, SearchAttendeesTypeAsync<PublicUser> asyncQuery) {
            // Results from a superseded search are dropped; null results empty the list.
            if (mCurrentSearch != asyncQuery) {
                return;
            }
            if (result == null) {
                setAllItems(null);
                return;
            }
            findConnectionsAttending(result.getItems());
        }
    };

    /**
     * Collects attendee legacy ids into a HashSet first, so each connection is checked in constant
     * time. Connections keep their fetched order. Example: attendees A and B with connections A
     * (active), B (pending) and C (active) yield only A. B is not active, and C is not attending.
     */
    private List<ConnectionUser> getConnectionUsersAttending(List<PublicUser> attendees, List<ConnectionUser> connectionUsers) {
        List<ConnectionUser> attendingConnections = new ArrayList<>();
        Set<String> attendeeIds = new HashSet<>();

        for (PublicUser publicUser : attendees) {
            attendeeIds.add(publicUser.getIdLegacy());
        }

        for (ConnectionUser connectionUser : connectionUsers) {
            if (attendeeIds.contains(connectionUser.getIdLegacy())
                    && "active".equals(connectionUser.getStatus())) {
                attendingConnections.add(connectionUser);
            }
        }

        return attendingConnections;
    }

    /**
     * The attendees list is captured by the anonymous task and combined with the connections once
     * the fetch completes.
     */
    private void findConnectionsAttending(final List<PublicUser> attendees) {
        new GetConnectionUsers(mContext, false, GlobalsUtil.GUIDE_ID) {
            @Override
            protected void onPostExecute(List<ConnectionUser> result) {
                // A null fetch result empties the list instead of keeping the previous items.
                if (result != null) {
                    setAllItems(getConnectionUsersAttending(attendees, result));
                } else {
                    setAllItems(null);
                }

            }
        }.execute();
    }
}
