/*
 * Lists public users by running SearchAllAsync with an empty query and offset 0 for
 * GlobalsUtil.GUIDE, and refresh starts a new search. Only the result of the most recent search is
 * applied. The signed-in user's own entry is removed from it before it becomes the adapter's
 * items.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.user_profile.PublicUserRecyclerViewAdapter;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SectionResult;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SearchAllAsync;
import com.sydato.android.persistence.SearchAttendeesTypeAsync;
import com.sydato.android.util.GlobalsUtil;

import java.util.Iterator;

public class AttendeesMessagingAdapter extends PublicUserRecyclerViewAdapter<PublicUser> {

    /**
     * The newest search; callbacks are matched against it by reference so that results from older
     * searches are ignored.
     */
    private SearchAttendeesTypeAsync mCurrentSearch;

    public AttendeesMessagingAdapter(final Context context, final View.OnClickListener onClickListener) {
        super(context, onClickListener, false);
    }

    @Override
    public void refresh() {
        this.searchAttendees();
    }

    @Override
    @LayoutRes
    protected int getEmptyViewLayoutResource() {
        return R.layout.view_empty_attendees;
    }

    @Override
    protected int getAttendeeAdapterItemViewType() {
        // PUBLIC_USER is where AttendeesListContainerView stops stashing items during a search.
        return AttendeeAdapterItem.PUBLIC_USER;
    }

    private void searchAttendees() {
        // Each call replaces mCurrentSearch, so an earlier search that is still queued is ignored
        // when it finishes.
        this.mCurrentSearch = new SearchAllAsync("", 0, GlobalsUtil.GUIDE, this.mContext);
        this.mCurrentSearch.setListener(this.mSearchAttendeesAsyncListener);
        this.mCurrentSearch.queue();
    }

    private SearchAttendeesTypeAsync.Listener<PublicUser> mSearchAttendeesAsyncListener = new SearchAttendeesTypeAsync.Listener<PublicUser>() {

        @Override
        public void onFinished(final SectionResult<PublicUser> result, final SearchAttendeesTypeAsync<PublicUser> async) {

            // Example: refresh runs twice, starting A then B; if A finishes after B has started, A
            // is not mCurrentSearch and its result is dropped.
            if (AttendeesMessagingAdapter.this.mCurrentSearch == async && result != null) {

                // remove the current user from any search results
                final Iterator<PublicUser> iterator = result.getItems().iterator();
                while (iterator.hasNext()) {
                    final PublicUser attendee = iterator.next();
                    // Uses the legacy id when it is non-empty, otherwise the plain id, and
                    // compares it with the current user's legacy id; every matching entry is
                    // removed from the result's own list.
                    final String userIdLegacy = !TextUtils.isEmpty(attendee.getIdLegacy()) ? attendee.getIdLegacy() : attendee.getId();
                    if (userIdLegacy.equals(CurrentUserState.getUserIdLegacy(mContext))) {
                        iterator.remove();
                    }
                }

                AttendeesMessagingAdapter.this.setAllItems(result.getItems());

            } else if (AttendeesMessagingAdapter.this.mCurrentSearch == async) {
                // A null result for the current search clears the items instead of leaving the old
                // list in place.
                AttendeesMessagingAdapter.this.setAllItems(null);
            }

        }

    };

}
