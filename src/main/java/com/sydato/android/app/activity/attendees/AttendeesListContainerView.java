/*
 * Hosts the attendee RecyclerView and a check-in tip box, and keeps both in step with EventBus
 * events and attendance changes. onFinishInflate sets up the list and hides the tip box, so
 * setAdapter must come after inflation. The view is registered on the bus and with the attendance
 * observer only while attached to a window. While a search runs, the leading non-attendee rows are
 * taken out of the adapter and kept aside, then put back at the top when the search ends.
 * Scrolling posts sticky events that show or hide an alphabet indexer, and finished adapter loads
 * are republished as a sticky AttendeesLoadedEvent.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.user_profile.AttendeesLoadedEvent;
import com.sydato.android.component.ComponentTipBox;
import com.sydato.android.messaging.event.AlphabetIndexerVisibilityEvent;
import com.sydato.android.messaging.event.AttendeeAlertBannerClicked;
import com.sydato.android.messaging.event.AttendeeSearchFinished;
import com.sydato.android.messaging.event.AttendeeSearchStarted;
import com.sydato.android.messaging.event.RecyclerViewItemAdded;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AttendeesListContainerView extends RelativeLayout {

    private RecyclerView mAttendeesListView;
    private AttendeesAdapter mAdapter;

    private ComponentTipBox mCheckInTipBox;
    /**
     * Rows removed from the top of the adapter by AttendeeSearchStarted and put back at position 0
     * by AttendeeSearchFinished.
     */
    private ArrayList<AttendeeAdapterItem> mSearchStashItems = new ArrayList<>();

    public AttendeesListContainerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Dereferences mAttendeesListView, so it needs onFinishInflate to have run outside edit mode;
     * each call adds another item decoration and another scroll listener to the same RecyclerView.
     */
    public void setAdapter(final AttendeesAdapter adapter) {
        this.mAdapter = adapter;
        this.mAdapter.setLoadingFinishedListener(this.mLoadingFinishedListener);
        this.mAttendeesListView.setAdapter(adapter);
        this.mAttendeesListView.addItemDecoration(adapter.getHeaderDecor());

        this.mAttendeesListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // if an AttendeeAlertBannerView is visible, then hide the alphabet indexer
                for (int i = 0; i < recyclerView.getChildCount(); i++) {

                    // Only children currently laid out are checked, so a banner scrolled off
                    // screen no longer hides the indexer; sticky posting lets a subscriber that
                    // registers later still get the latest state.
                    if (recyclerView.getChildAt(i) instanceof AttendeeAlertBannerView) {
                        EventBus.getDefault().postSticky(new AlphabetIndexerVisibilityEvent(false));
                        return;
                    }

                }

                // otherwise, show the alphabet indexer
                EventBus.getDefault().postSticky(new AlphabetIndexerVisibilityEvent(true));

            }

        });

    }

    /**
     * Delegates to the RecyclerView, which gives RecyclerView.NO_POSITION when the view has no
     * known adapter position.
     */
    public int getChildAdapterPosition(final View view) {
        return this.mAttendeesListView.getChildAdapterPosition(view);
    }

    public RecyclerView getAttendeesListView() {
        return this.mAttendeesListView;
    }

    public AttendeesAdapter getAdapter() {
        return this.mAdapter;
    }

    @SuppressWarnings("unused") // used by EventBus
    public void onEventMainThread(final AdjustIncomingRequestsEvent event) {

        switch (event.getViewAction()) {

            case VIEW_ALL:
                // VIEW_ALL passes -1; every other view action falls back to
                // INCOMING_REQUESTS_ADJUSTMENT_MIN.
                this.mAdapter.setNumIncomingRequestsToShow(-1);
                break;
            default:
                this.mAdapter.setNumIncomingRequestsToShow(AttendeesAdapter.INCOMING_REQUESTS_ADJUSTMENT_MIN);
                break;

        }

    }

    @SuppressWarnings("unused") // used by EventBus
    public void onEventMainThread(final ToggleCheckInBannerEvent event) {
        // The tip box is only looked up in onFinishInflate outside edit mode, so it can still be
        // null here.
        if (this.mCheckInTipBox != null) {
            this.mCheckInTipBox.setVisibility(event.getShouldShow() ? VISIBLE : GONE);
        }
    }

    @SuppressWarnings("unused") // used by EventBus
    public void onEventMainThread(final AttendeeSearchStarted event) {

        if (this.mCheckInTipBox != null) {
            this.mCheckInTipBox.setVisibility(GONE);
        }

        // hide and stash top section's items while search is active
        mSearchStashItems.clear();
        // The stash is cleared before this check, so with no adapter or no items nothing is left
        // to restore later.
        if (mAdapter == null || mAdapter.getAllItems() == null) {
            return;
        }

        // Collects only the leading run of items whose view type is below PUBLIC_USER, stopping at
        // the first null or higher type.
        for (final AttendeeAdapterItem item : mAdapter.getAllItems()) {

            // View type PUBLIC_USER and above marks the attendee rows themselves, which are not
            // stashed.
            if (item == null || item.getViewType() >= AttendeeAdapterItem.PUBLIC_USER) {
                break;
            }

            mSearchStashItems.add(item);

        }
        // Example: with items [header, banner, user, user], where only the users are PUBLIC_USER
        // or above, two items are stashed and rows 0 to 2 are removed; if the first row is already
        // an attendee, the range is 0 to 0.
        mAdapter.removeItemsInRange(0, mSearchStashItems.size());

    }

    @SuppressWarnings("unused") // used by EventBus
    public void onEventMainThread(final AttendeeSearchFinished event) {

        if (this.mCheckInTipBox != null) {
            this.mCheckInTipBox.setVisibility(VISIBLE);
        }

        // retrieve stashed top section items, if any
        if (this.mAdapter != null && this.mSearchStashItems != null && !this.mSearchStashItems.isEmpty()) {
            this.mAdapter.addItems(mSearchStashItems, 0);
            snapToTop();
        }

        // Can hide the tip box again that was just made visible, when the user is logged in and
        // checked in.
        refreshCheckInTipBox();

    }

    @SuppressWarnings("unused") // used by EventBus
    public void onEventMainThread(final AttendeeAlertBannerClicked event) {
        // Assumes setAdapter has already been called, since mAdapter is used without a null check.
        this.mAdapter.refreshAttendeeAlertBanner();
    }

    @SuppressWarnings("unused") // used by EventBus
    public void onEventMainThread(final RecyclerViewItemAdded event) {
        snapToTop();
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        // Paired with the unregister and deleteObserver calls in onDetachedFromWindow, so events
        // and attendance updates only arrive while the view is attached.
        EventBus.getDefault().register(this);
        CurrentUserAttendingEvents.getInstance().addObserver(this.mCurrentUserAttendingEventsSmartObserver);

    }

    @Override
    protected void onDetachedFromWindow() {

        EventBus.getDefault().unregister(this);
        CurrentUserAttendingEvents.getInstance().deleteObserver(this.mCurrentUserAttendingEventsSmartObserver);
        super.onDetachedFromWindow();

    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // In the layout editor nothing is looked up, so the list and tip box fields stay null and
        // the guarded methods do nothing.
        if (!this.isInEditMode()) {

            this.mAttendeesListView = (RecyclerView) this.findViewById(R.id.attendeesList);
            final LinearLayoutManagerWithCustomScrollers layoutManager = new LinearLayoutManagerWithCustomScrollers(this.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            this.mAttendeesListView.setLayoutManager(layoutManager);

            this.mCheckInTipBox = (ComponentTipBox) this.findViewById(R.id.checkInTipBox);
            // Starts hidden; refresh, the end of a search and attendance updates decide whether it
            // is shown.
            this.mCheckInTipBox.setVisibility(GONE);

        }

    }

    protected void search(final String query) {

        // Does nothing until setAdapter has been called.
        if (this.mAdapter != null) {
            this.mAdapter.search(query);
        }

    }

    protected void refresh() {

        if (this.mAdapter != null) {
            this.mAdapter.refresh();
        }

        // Runs even without an adapter, so the tip box still reflects login and attendance.
        this.refreshCheckInTipBox();

    }

    private void refreshCheckInTipBox() {

        if (this.mCheckInTipBox != null) {

            // indicate to user if they're not logged in, or aren't checked in
            final boolean isLoggedIn = SessionState.getInstance(this.getContext()).isUserLoggedIn();
            // Attendance is only looked up when logged in; the box is visible unless the user is
            // both logged in and attending GUIDE_ID, e.g. logged in but not attending gives
            // VISIBLE.
            final boolean isCheckedIn = isLoggedIn && CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID);

            if ((!isLoggedIn) || (!isCheckedIn)) {
                this.mCheckInTipBox.setVisibility(VISIBLE);
            } else {
                this.mCheckInTipBox.setVisibility(GONE);
            }

        }

    }

    private void snapToTop() {

        // Only works with the custom layout manager set in onFinishInflate; any other manager
        // leaves the scroll position alone.
        if (this.mAttendeesListView != null &&
                this.mAttendeesListView.getLayoutManager() != null &&
                this.mAttendeesListView.getLayoutManager() instanceof LinearLayoutManagerWithCustomScrollers) {

            final LinearLayoutManagerWithCustomScrollers layoutManager = ((LinearLayoutManagerWithCustomScrollers) this.mAttendeesListView.getLayoutManager());
            layoutManager.snapToPosition(0);

        }

    }

    /**
     * Attendance changes can flip both the tip box and the alert banner, so both are refreshed.
     */
    private SmartObserver<HashSet> mCurrentUserAttendingEventsSmartObserver = new SmartObserver<HashSet>() {

        @Override
        public void update(final HashSet observable) {
            AttendeesListContainerView.this.refreshCheckInTipBox();
            if (AttendeesListContainerView.this.mAdapter != null) {
                AttendeesListContainerView.this.mAdapter.refreshAttendeeAlertBanner();
            }
        }

    };

    private LoadingFinishedListener<PublicUser> mLoadingFinishedListener = new LoadingFinishedListener<PublicUser>() {

        @Override
        public void onFinished(final List<PublicUser> listItems) {
            // publish the loaded attendees as a sticky event
            EventBus.getDefault().postSticky(new AttendeesLoadedEvent(listItems));
        }

    };

}
