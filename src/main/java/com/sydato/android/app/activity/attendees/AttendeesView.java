/*
 * Hosts a two-tab pager of attendee and connection lists and keeps each list's alphabet indexer, a
 * loading overlay and a keyline under the tabs in step with loaded data and search state. Views
 * are looked up in onFinishInflate. EventBus and the attendee and current-user state listeners are
 * registered on attach and removed on detach, so the onEventMainThread handlers run only between
 * those points. Any change in attendee or user state calls refresh, which shows the overlay and
 * asks both list views to reload; the attendees-loaded event hides the overlay again. Starting a
 * search hides both indexers, and finishing it restores those that were visible before.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.activity.user_profile.AttendeesLoadedEvent;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.app.activity.user_profile.ConnectionsLoadedEvent;
import com.sydato.android.app.activity.user_profile.PublicUserRecyclerViewAdapter;
import com.sydato.android.component.ComponentPublicUserAlphabetIndexer;
import com.sydato.android.messaging.event.AddConnectionsEvent;
import com.sydato.android.messaging.event.AlphabetIndexerVisibilityEvent;
import com.sydato.android.messaging.event.AttendeeSearchFinished;
import com.sydato.android.messaging.event.AttendeeSearchStarted;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.RefreshAttendees;
import com.sydato.android.persistence.AttendeesState;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

public class AttendeesView extends RelativeLayout {
    /**
     * Shown by refresh and refreshDataInBackground and hidden only by the AttendeesLoadedEvent
     * handler; connection loads leave it as it is.
     */
    private View mLoadingOverlay;

    private ViewPager mViewPager;
    private TabLayout mTabs;

    /**
     * Built in onFinishInflate. Its list-view getters may return null when a page has not been
     * created yet, which is why every caller checks for null.
     */
    private AttendeesPagerAdapter mPagerAdapter;
    /**
     * Both indexers are looked up lazily on the first non-empty load of their list and stay null
     * until then, so the search and visibility handlers skip a null one.
     */
    private ComponentPublicUserAlphabetIndexer mAlphabetIndexerAttendees;
    private ComponentPublicUserAlphabetIndexer mAlphabetIndexerConnections;

    private View mTabGroupKeyline;

    private MenuItem mSearchMenuItem;

    /**
     * Visibility of each indexer, captured when a search starts, so that finishing the search
     * shows only those that were visible before; a flag keeps its old value while its indexer is
     * still null.
     */
    private boolean mWasShowPreSearchAlphabetIndexerAttendees;
    private boolean mWasShowPreSearchAlphabetIndexerConnections;
    /**
     * While true, loaded events do not touch the indexers and page switches do not reload the
     * lists.
     */
    private boolean mInSearchMode = false;

    /**
     * Both state callbacks, update and checked, lead to the same full refresh of both lists.
     */
    private final AttendeesState.Listener mAttendeeStateListener = new AttendeesState.Listener() {
        @Override
        public void update() {
            refresh();
        }

        @Override
        public void checked() {
            refresh();
        }
    };

    /**
     * Any update of the current user reloads both lists and shows the overlay through refresh.
     */
    private SmartObserver<CurrentUser> sessionStateSmartObserver = new SmartObserver<CurrentUser>() {
        @Override
        public void update(CurrentUser s) {
            refresh();
        }
    };

    public AttendeesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchMenuItem(MenuItem searchMenuItem) {
        mSearchMenuItem = searchMenuItem;
    }

    /**
     * Rebuilds the attendees indexer from the loaded users and shows it, or hides it when the list
     * view is missing or the user list is null or empty; an event with 0 users therefore hides an
     * existing indexer. In search mode the indexer is left alone, but the keyline and overlay are
     * updated in every case.
     */
    public void onEventMainThread(AttendeesLoadedEvent event) {

        if (!mInSearchMode) {
            AttendeesListContainerView listScreenView = mPagerAdapter.getAttendeesListView();
            if(listScreenView != null && event.getUsers() != null && !event.getUsers().isEmpty()) {
                if(mAlphabetIndexerAttendees == null) {
                    mAlphabetIndexerAttendees = (ComponentPublicUserAlphabetIndexer) findViewById(R.id.attendeesAlphabetIndexer);
                }
                if(mAlphabetIndexerAttendees != null) {
                    mAlphabetIndexerAttendees.updateAlphabetIndexer(event.getUsers(),
                            listScreenView.getAttendeesListView());
                    mAlphabetIndexerAttendees.setVisibility(VISIBLE);
                }
            }
            else if(mAlphabetIndexerAttendees != null) {
                mAlphabetIndexerAttendees.setVisibility(GONE);
            }
        }

        toggleTabGroupKeyline();
        mLoadingOverlay.setVisibility(GONE);
    }

    /**
     * Follows the same pattern as the attendees handler but for the connections indexer, and it
     * does not hide the loading overlay.
     */
    public void onEventMainThread(ConnectionsLoadedEvent event) {
        if (!mInSearchMode) {
            AttendeesConnectionListContainerView connectionListView = mPagerAdapter.getAttendeesConnectionListView();
            if(connectionListView != null && event.getUsers() != null && !event.getUsers().isEmpty()) {
                if (mAlphabetIndexerConnections == null) {
                    mAlphabetIndexerConnections = (ComponentPublicUserAlphabetIndexer) findViewById(R.id.connectionsAlphabetIndexer);
                }

                if(mAlphabetIndexerConnections != null) {
                    mAlphabetIndexerConnections.updateAlphabetIndexer(event.getUsers(),
                            connectionListView.getConnectionsListView());
                    mAlphabetIndexerConnections.setVisibility(VISIBLE);
                }
            }
            else if(mAlphabetIndexerConnections != null) {
                mAlphabetIndexerConnections.setVisibility(GONE);
            }
        }

        toggleTabGroupKeyline();
    }

    /**
     * When the view is shown, only one list is reloaded, chosen by the selected tab: position 0
     * reloads the connections list and any other position the attendees list. When the view is
     * hidden, both lists are reloaded through refresh, which also shows the overlay.
     */
    public void onEventMainThread(ConnectionChangedEvent event) {
        if (isShown()) {
            if (mTabs.getSelectedTabPosition() ==  0) {
                refreshConnectionsView();
            } else {
                refreshAttendeesView();
            }
        } else {
            refresh();
        }
    }

    /**
     * Selects the first tab. getTabAt(0) relies on the tabs already having been created by
     * setupWithViewPager.
     */
    public void onEventMainThread(AddConnectionsEvent event) {
        mTabs.getTabAt(0).select();
    }

    /**
     * Records the visibility of each existing indexer before hiding it; an indexer that is still
     * null is skipped.
     */
    public void onEventMainThread(AttendeeSearchStarted event) {
		mInSearchMode = true;

        if(mAlphabetIndexerAttendees != null) {
            mWasShowPreSearchAlphabetIndexerAttendees =  mAlphabetIndexerAttendees.getVisibility() == VISIBLE;
            mAlphabetIndexerAttendees.setVisibility(GONE);
        }

        if(mAlphabetIndexerConnections != null)    {
            mWasShowPreSearchAlphabetIndexerConnections = mAlphabetIndexerConnections.getVisibility() == VISIBLE;
            mAlphabetIndexerConnections.setVisibility(GONE);
        }
	}

    /**
     * Shows again only the indexers that were visible when the search began; the others stay
     * hidden until the next load outside search mode.
     */
    public void onEventMainThread(AttendeeSearchFinished event) {
		mInSearchMode = false;

        if(mAlphabetIndexerAttendees != null && mWasShowPreSearchAlphabetIndexerAttendees) {
            mAlphabetIndexerAttendees.setVisibility(VISIBLE);
        }

        if(mAlphabetIndexerConnections != null && mWasShowPreSearchAlphabetIndexerConnections) {
            mAlphabetIndexerConnections.setVisibility(VISIBLE);
        }
	}

    /**
     * Only the attendees indexer responds to this event. It is shown or hidden to match
     * getShouldShow, and its visibility is set only when it differs from the requested state.
     */
    public void onEventMainThread(AlphabetIndexerVisibilityEvent event) {
        if (mAlphabetIndexerAttendees != null) {
            if(event.getShouldShow() && mAlphabetIndexerAttendees.getVisibility() != VISIBLE) {
                mAlphabetIndexerAttendees.setVisibility(VISIBLE);
            }
            else if(!event.getShouldShow() && mAlphabetIndexerAttendees.getVisibility() == VISIBLE) {
                mAlphabetIndexerAttendees.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows the overlay and then asks both lists to reload; the overlay stays until an
     * AttendeesLoadedEvent arrives.
     */
    public void refresh() {
        if (mLoadingOverlay.getVisibility() != VISIBLE) {
            mLoadingOverlay.setVisibility(VISIBLE);
        }
        
        refreshAttendeesView();
        refreshConnectionsView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skipped in the layout editor, which leaves every view field null; the handlers and
        // refresh rely on these lookups having run.
        if (!isInEditMode()) {
            //find and setup view pager
            mViewPager = (ViewPager) findViewById(R.id.view_pager);
            mPagerAdapter = new AttendeesPagerAdapter(getContext());
            // Selecting a list item collapses the search action view if one was set through
            // setSearchMenuItem and is expanded.
            mPagerAdapter.setItemSelectedListener(new AttendeesPagerAdapter.ItemSelectedListener() {
                @Override
                public void onItemSelected() {
                    if (mSearchMenuItem != null && mSearchMenuItem.isActionViewExpanded()) {
                        mSearchMenuItem.collapseActionView();
                    }
                }
            });

            mViewPager.setAdapter(mPagerAdapter);

            //find and setup tabs
            mTabs = (TabLayout) findViewById(R.id.tab_group);
            // setupWithViewPager creates one tab per adapter page, so tab positions and pager
            // positions match.
            mTabs.setupWithViewPager(mViewPager);

            // Extends the tab layout's own page listener so the tab indicator still follows
            // swipes. It adds a keyline update and a reload of the selected page: position 1
            // reloads the attendees list and any other position the connections list.
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs) {
                @Override
                public void onPageSelected(int position) {
                    toggleTabGroupKeyline();

                    if (!mInSearchMode) {
                        if(position == 1) {
                            refreshAttendeesView();
                        }
                        else {
                            refreshConnectionsView();
                        }
                    }
                }
            });

            mLoadingOverlay = findViewById(R.id.loadingOverlayAttendeesView);
            mTabGroupKeyline = findViewById(R.id.tab_group_keyline);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Uses the same edit-mode check as onFinishInflate. AttendeesState is keyed by the guide
        // id cast to int and is given the application context.
        if (!isInEditMode()) {
            EventBus.getDefault().register(this);

            AttendeesState.getInstance((int) GlobalsUtil.GUIDE_ID, getContext().getApplicationContext()).addListener(mAttendeeStateListener);
            CurrentUserState.getInstance(getContext()).addObserver(sessionStateSmartObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here stops bus and state callbacks from reaching a detached view.
        EventBus.getDefault().unregister(this);
        AttendeesState.getInstance((int) GlobalsUtil.GUIDE_ID, getContext().getApplicationContext()).removeListener(mAttendeeStateListener);
        CurrentUserState.getInstance(getContext()).deleteObserver(sessionStateSmartObserver);

        super.onDetachedFromWindow();
    }

    /**
     * Hides the check-in banner through a sticky event, which later subscribers also receive, then
     * shows the overlay and queues a network refresh of attendees. forceRefresh is passed through
     * to the queue unchanged.
     */
    protected void refreshDataInBackground(boolean forceRefresh) {
        EventBus.getDefault().postSticky(new ToggleCheckInBannerEvent(false));
        mLoadingOverlay.setVisibility(VISIBLE);
        RefreshAttendees.queue(GlobalsUtil.GUIDE, getContext(), forceRefresh);
    }

    /**
     * Passes the query to both lists; a page that has not been created yet is skipped and does not
     * receive it.
     */
    protected void search(String query) {
        AttendeesListContainerView listScreenView = mPagerAdapter.getAttendeesListView();
        if(listScreenView != null) {
            listScreenView.search(query);
        }

        AttendeesConnectionListContainerView connectionListView = mPagerAdapter.getAttendeesConnectionListView();
        if (connectionListView != null) {
            connectionListView.search(query);
        }
    }

    private void refreshAttendeesView() {
        AttendeesListContainerView listScreenView = mPagerAdapter.getAttendeesListView();
        if(listScreenView != null) {
            listScreenView.refresh();
        }
    }

    private void refreshConnectionsView() {
        AttendeesConnectionListContainerView connectionListView = mPagerAdapter.getAttendeesConnectionListView();
        if (connectionListView != null) {
            connectionListView.refresh();
        }
    }

    /**
     * Picks a list by the selected tab, the attendees list at position 0 and the connections list
     * otherwise, and sets the keyline from that list's first item. A missing list leaves the
     * keyline unchanged.
     */
    private void toggleTabGroupKeyline() {
        if (mTabs.getSelectedTabPosition() == 0) {
            AttendeesListContainerView attendeesListView = mPagerAdapter.getAttendeesListView();
            if (attendeesListView != null) {
                mTabGroupKeyline.setVisibility(!shouldShowTabGroupKeyline(attendeesListView.getAdapter()) ? GONE : VISIBLE);
            }
        } else {
            AttendeesConnectionListContainerView connectionsListView = mPagerAdapter.getAttendeesConnectionListView();
            if (connectionsListView != null) {
                mTabGroupKeyline.setVisibility(!shouldShowTabGroupKeyline(connectionsListView.getAdapter()) ? GONE : VISIBLE);
            }
        }
    }

    // the keyline is shown when the list starts with a check-in/check-out banner item
    private boolean shouldShowTabGroupKeyline(PublicUserRecyclerViewAdapter adapter) {
        // A null adapter gives false and hides the keyline; only the view type of position 0 is
        // compared against the two EMPTY types.
        return adapter != null && (adapter.getItemViewType(0) == AttendeeAdapterItem.EMPTY
                || adapter.getItemViewType(0) == AttendeeAdapterItem.EMPTY_SEARCH);
    }
}
