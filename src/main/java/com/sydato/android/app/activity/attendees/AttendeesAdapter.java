package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.connectionuser.GetConnectionUsers;
import com.sydato.android.app.activity.user_profile.PublicUserRecyclerViewAdapter;
import com.sydato.android.messaging.event.AlphabetIndexerVisibilityEvent;
import com.sydato.android.messaging.event.RecyclerViewItemAdded;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SectionResult;
import com.sydato.android.persistence.SearchAllAsync;
import com.sydato.android.persistence.SearchAttendeesTypeAsync;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attendee list that puts an optional alert banner at index 0, then inbound connection requests
 * (collapsible), then attendees. The index fields below track where the request rows sit so they
 * can be expanded or collapsed in place.
 */
public class AttendeesAdapter extends PublicUserRecyclerViewAdapter<PublicUser> {
    public static int INCOMING_REQUESTS_ADJUSTMENT_MIN = 2;

    private SearchAttendeesTypeAsync mCurrentSearch;
    private Map<String,ConnectionUser> mConnectionUserMap = new HashMap<String,ConnectionUser>();
    private ArrayList<AttendeeAdapterItem> mIncomingRequests = new ArrayList<>();
    /**
     * A value of -1 means every incoming request is shown; see setNumIncomingRequestsToShow.
     */
    private int mNumIncomingRequestsToShow =  INCOMING_REQUESTS_ADJUSTMENT_MIN; // Max number of incoming requests that should show when list is not expanded
    private int mFirstIncomingRequestIndex = 0; // Index where first incoming request should appear
    private int mLastIncomingRequestIndex = 0; // Index where last incoming request should appear (not including incoming request adjustment item)
    private boolean mBannerIsVisible = false;
    private AttendeeAdapterItem mFirstItem;

    public AttendeesAdapter(Context context, View.OnClickListener onImageClickedListener) {
        super(context, onImageClickedListener, true);
    }

    public AttendeesAdapter(Context context, View.OnClickListener onImageClickedListener, boolean showAlphabetHeaders) {
        super(context, onImageClickedListener, showAlphabetHeaders);
    }

    public void refreshAttendeeAlertBanner() {
        if (AttendeeAlertBannerView.shouldShowAlertBanner(mContext)) {
            // Add banner item if not already added
            if (mItemListAll.isEmpty() || (mItemListAll.get(0) != null && mItemListAll.get(0).getViewType() != AttendeeAdapterItem.ALERT_BANNER)) {
                mBannerIsVisible = true;
                // The alphabet indexer is hidden while the banner is present.
                EventBus.getDefault().postSticky(new AlphabetIndexerVisibilityEvent(false));
                addItem(null, AttendeeAdapterItem.ALERT_BANNER, 0);
                EventBus.getDefault().postSticky(new RecyclerViewItemAdded(0));
                // If you increment to 1 here, then if the users decides to get rid of the banner immediately,
                // decrement from 1 to 0 is necessary
                if (mFirstIncomingRequestIndex == 0) {
                    ++mFirstIncomingRequestIndex;
                    ++mLastIncomingRequestIndex;
                }
            }
        } else {
            // Remove banner item if already added
            if (!mItemListAll.isEmpty() && mItemListAll.get(0) != null && mItemListAll.get(0).getViewType() == AttendeeAdapterItem.ALERT_BANNER) {
                // When there are no requests and the logged-in user is attending, row 0 becomes
                // the "find connections" row (NO_INCOMING_REQUESTS) rather than being removed, so
                // the list does not lose that row.
                if (mIncomingRequests.isEmpty() && SessionState.getInstance(mContext).isUserLoggedIn() && CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
                    changeItem(null, AttendeeAdapterItem.NO_INCOMING_REQUESTS, 0);
                } else {
                    removeItem(0);
                    // Undoes the shift made when the banner was inserted, keeping the request
                    // indices aligned with the list.
                    if (mFirstIncomingRequestIndex == 1) {
                        --mFirstIncomingRequestIndex;
                        --mLastIncomingRequestIndex;
                    }
                }
                mBannerIsVisible = false;
            }
        }
    }

    /**
     * Sets the number of incoming requests to show.
     * @param numToShow If -1, then all incoming requests will be shown.
     */
    public void setNumIncomingRequestsToShow(int numToShow) {
        mNumIncomingRequestsToShow = numToShow;
        refreshIncomingRequests();
    }

    /**
     * Reloads everything. A banner already at row 0 is kept across the clear, so the banner check
     * below does not insert a second one.
     */
    @Override
    public void refresh() {
        mNumIncomingRequestsToShow = INCOMING_REQUESTS_ADJUSTMENT_MIN;

        // Unlike refreshAttendeeAlertBanner, this does not null-check row 0 before reading its
        // view type.
        if (!mItemListAll.isEmpty() && mItemListAll.get(0).getViewType() == AttendeeAdapterItem.ALERT_BANNER) {
            mFirstItem = mItemListAll.get(0);
            mItemListAll.clear();
            mItemListAll.add(mFirstItem);
        } else {
            mItemListAll.clear();
        }

        mConnectionUserMap.clear();
        refreshAttendeeAlertBanner();

        if (GlobalsUtil.GUIDE != null) {
            mCurrentSearch = new SearchAllAsync("", 0, GlobalsUtil.GUIDE, mContext);
            mCurrentSearch.setListener(searchAttendeesAsyncListener);
            mCurrentSearch.queue();
        } else {
            setAllItems(null);
        }
    }

    private SearchAttendeesTypeAsync.Listener searchAttendeesAsyncListener = new SearchAttendeesTypeAsync.Listener<PublicUser>() {
        public void onFinished(SectionResult<PublicUser> result, SearchAttendeesTypeAsync<PublicUser> asyncQuery) {
            // Results from a search that has since been replaced by a newer refresh are dropped;
            // null results for the current search clear the list.
            if (mCurrentSearch != asyncQuery) {
                return;
            }
            if (result == null) {
                setAllItems(null);
                return;
            }
            onSearchAttendeesFinished(result.getItems());
        }
    };

    @Override
    protected @LayoutRes int getEmptyViewLayoutResource() {
        return R.layout.view_empty_attendees;
    }

    /**
     * View type ATTENDEE is the plain attendee row in this adapter; the connections adapter
     * uses CONNECTION.
     */
    @Override
    protected int getAttendeeAdapterItemViewType() {
        return AttendeeAdapterItem.ATTENDEE;
    }

    @Override
    protected RecyclerView.ViewHolder getSearchResultViewHolder(final ViewGroup viewGroup) {
        return ViewHolderAttendee.create(viewGroup);
    }

    @Override
    protected boolean shouldShowEmptyView() {
        // A list holding only the banner (ALERT_BANNER) still counts as empty, so the empty view is
        // shown beneath it.
        return mItemList == null || mItemList.isEmpty() || (mItemList.size() == 1 && mItemList.get(0) !=null && mItemList.get(0).getViewType() == AttendeeAdapterItem.ALERT_BANNER);
    }

    @Override
    protected EmptyViewHolder createEmptyView(ViewGroup parent) {
        return createEmptyView(parent, true);
    }

    /**
     * Determines whether or not a keyline should be show above a particular row.
     */
    @Override
    protected boolean shouldShowRowKeyline(int position) {
        // No keyline is drawn between an incoming request (INCOMING_REQUEST) and the expand
        // (ADJUST_INCOMING_REQUEST_VIEW_ALL) or collapse (ADJUST_INCOMING_REQUEST_VIEW_LESS) row
        // that follows it.
        if (getItemViewType(position) == AttendeeAdapterItem.INCOMING_REQUEST
                && (getItemViewType(position + 1) == AttendeeAdapterItem.ADJUST_INCOMING_REQUEST_VIEW_LESS || getItemViewType(position + 1) == AttendeeAdapterItem.ADJUST_INCOMING_REQUEST_VIEW_ALL)) {
            return false;
        } else {
            return super.shouldShowRowKeyline(position);
        }
    }

    protected void onSearchAttendeesFinished(final List<PublicUser> attendees) {
        SessionState sessionState = SessionState.getInstance(mContext);
        if (sessionState.isUserLoggedIn()) {
            new GetConnectionUsers(mContext, false, GlobalsUtil.GUIDE_ID) {
                @Override
                protected void onPostExecute(List<ConnectionUser> result) {
                    // A null connection result leaves the list as it was; nothing is set.
                    if (result != null) {
                        setAttendeeAndConnectionItems(attendees, result);
                    }
                }
            }.execute();
        } else {
            setAllItems(attendees);
        }
    }

    /**
     * Toggles between collapsed, showing INCOMING_REQUESTS_ADJUSTMENT_MIN requests, and expanded,
     * showing all. With the minimum at 2, the first request at index 1 and 5 requests in total,
     * collapsing removes indices 5, 4 and 3, leaving the last index at 2 and the toggle row at 3.
     */
    private void refreshIncomingRequests() {
        // In case no incoming requests are loaded
        if (mIncomingRequests.isEmpty() || mItemListAll.isEmpty()) {
            return;
        }

        // If there are extra incoming requests, we need to hide them
        if (mLastIncomingRequestIndex - mFirstIncomingRequestIndex >= INCOMING_REQUESTS_ADJUSTMENT_MIN) {
            // Removes from the end backwards so the indices still to be removed do not shift.
            for (int i = mLastIncomingRequestIndex; i >= mFirstIncomingRequestIndex + INCOMING_REQUESTS_ADJUSTMENT_MIN; --i) {
                mItemListAll.remove(i);
                if (mItemList != null) {
                    mItemList.remove(i);
                }
                notifyItemRemoved(i);
            }
            mLastIncomingRequestIndex = mFirstIncomingRequestIndex + INCOMING_REQUESTS_ADJUSTMENT_MIN - 1;
            // Need to change this back to expand row
            mItemList.remove(mLastIncomingRequestIndex + 1);
            mItemList.add(mLastIncomingRequestIndex + 1, new AttendeeAdapterItem(null, AttendeeAdapterItem.ADJUST_INCOMING_REQUEST_VIEW_ALL));
            notifyItemRangeChanged(mLastIncomingRequestIndex, 2); // The last request left (its keyline) and the toggle row
        } else { // We show fewer incoming requests than we have (thus the remaining rows must be added)
            // Inserts requests from the minimum onward right after the rows already shown, so the
            // full set sits contiguously before the toggle row.
            for (int i = INCOMING_REQUESTS_ADJUSTMENT_MIN; i < mIncomingRequests.size(); ++i) {
                int index = mLastIncomingRequestIndex + i - 1;
                mItemListAll.add(index, mIncomingRequests.get(i));
                if (mItemList != null) {
                    mItemList.add(index, mIncomingRequests.get(i));
                }
                notifyItemInserted(index);
                if (i == INCOMING_REQUESTS_ADJUSTMENT_MIN) {
                    notifyItemChanged(index - 1);
                }
            }
            mLastIncomingRequestIndex = mFirstIncomingRequestIndex + mIncomingRequests.size() - 1;
            // Need to change this to collapse row
            mItemList.remove(mLastIncomingRequestIndex + 1);
            mItemList.add(mLastIncomingRequestIndex  + 1, new AttendeeAdapterItem(null, AttendeeAdapterItem.ADJUST_INCOMING_REQUEST_VIEW_LESS));
            notifyItemChanged(mLastIncomingRequestIndex + 1);
        }
    }

    private void setAttendeeAndConnectionItems(List<PublicUser> attendees, List<ConnectionUser> connectionUsers) {
        // Fill up map & incoming request array.
        mIncomingRequests.clear();
        for (ConnectionUser user : connectionUsers) {
            // Only "inbound" connections become request rows, but every connection goes into the
            // map so that attendee rows can show connection data.
            if (user.getStatus().equals("inbound")) {
                mIncomingRequests.add(new AttendeeAdapterItem(user, AttendeeAdapterItem.INCOMING_REQUEST));
            }
            mConnectionUserMap.put(user.getIdLegacy(), user);
        }

        int index = 0;
        // The banner, when present, stays at index 0, so request rows begin at index 1.
        int zeroIndex = 0; // If the banner is visible, then this should be 1 (since banner shows at index 0)
        if (mBannerIsVisible) {
            zeroIndex = 1;
        }
        mFirstIncomingRequestIndex = index + zeroIndex;

        for (AttendeeAdapterItem item : mIncomingRequests) {
            // Adds at most mNumIncomingRequestsToShow requests; -1 adds them all.
            if (index < mNumIncomingRequestsToShow || mNumIncomingRequestsToShow == -1) {
                mItemListAll.add(item);
                ++index;
            } else {
                break;
            }
        }

        // With no requests added, this is one less than the first index, giving an empty range.
        mLastIncomingRequestIndex = index + zeroIndex - 1;

        // Add the item to expand or collapse the incoming requests
        if (mIncomingRequests.size() > INCOMING_REQUESTS_ADJUSTMENT_MIN) {
            if (mNumIncomingRequestsToShow <= 0) {
                mItemListAll.add(new AttendeeAdapterItem(null, AttendeeAdapterItem.ADJUST_INCOMING_REQUEST_VIEW_LESS));
            } else {
                mItemListAll.add(new AttendeeAdapterItem(null, AttendeeAdapterItem.ADJUST_INCOMING_REQUEST_VIEW_ALL));
            }
        }

        // Add the "find connections" empty row based on whether they are logged in or if they are attending
        if (mItemListAll.isEmpty() && SessionState.getInstance(mContext).isUserLoggedIn()
                && CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
            mItemListAll.add(new AttendeeAdapterItem(null, AttendeeAdapterItem.NO_INCOMING_REQUESTS));
        }

        for (PublicUser publicUser : attendees) {
            String userId;

            // The legacy id is preferred so it matches the map keys taken from getIdLegacy.
            // Attendees with no id at all are skipped.
            if (!TextUtils.isEmpty(publicUser.getIdLegacy())) {
                userId = publicUser.getIdLegacy();
            } else {
                userId = publicUser.getId();
            }

            if (!TextUtils.isEmpty(userId)) {
                if (mConnectionUserMap.containsKey(userId)) {
                    mItemListAll.add(new AttendeeAdapterItem(mConnectionUserMap.get(userId), AttendeeAdapterItem.ATTENDEE));
                } else {
                    mItemListAll.add(new AttendeeAdapterItem(publicUser, AttendeeAdapterItem.ATTENDEE));
                }
            }
        }

        // The displayed list starts as a copy of the full list; search filtering then works on the
        // copy.
        mItemList = new ArrayList(mItemListAll);
        onFinishedSettingAllItems();
    }
}
