/*
 * Hosts a guide's day-paged schedule, together with its action-bar navigation, menu buttons, track
 * filter and the flow for adding entries to the user's schedule. The filtering state lives in the
 * fragment arguments ("track", "tracks" and the attending flag). Spinner and filter choices
 * rewrite these arguments, and refreshTracks then pushes them to the pages by posting
 * ScheduleFragment.RefreshTracks. Adding an entry runs from addToSchedule, through an optional
 * conflict dialog, to showContextMenuOrSetAlarm. The alert choice then reaches
 * MySchedulesModifier.addMySchedules, with myScheduleData held across these steps. A throttled
 * updater queues ScheduleConnectionsRequest on resume and on schedule-change messages. The view is
 * registered on EventBus from onCreateView to onDestroyView, and the message listener from
 * onResume to onPause.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.controller.Now;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.core.messaging.MessageManager;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.network.ScheduleConnectionsRequest;
import com.sydato.android.persistence.MySchedulesModifier;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.ui.adapter.ScheduleSpinnerAdapter;
import com.sydato.android.ui.view.ContextMenuMethods;
import com.sydato.android.ui.view.ScheduleContainerFragmentView;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.ScheduleUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public class ScheduleContainerFragment extends GuideFragment implements MessageListener, ActionBar.OnNavigationListener {

    private MessageManager messageManager;
    private ScheduleContainerFragmentView view;
    private Set<GuideTrack> checkedTracks = new HashSet<>();
    private ScheduleSpinnerAdapter spinnerAdapter;
    private MyScheduleData myScheduleData;
    /**
     * Sends a connections request at most once per 20 seconds unless needRefresh was called since
     * the last send. While the fragment is detached nothing is sent, and a pending forced update
     * stays pending.
     */
    private ScheduleConnectionsUpdater scheduleConnectionsUpdater = new ScheduleConnectionsUpdater() {
        // 20,000,000,000 nanoseconds is 20 seconds, compared against differences of
        // System.nanoTime.
        private final long FREQUENCY = 20000000000l; //20s
        private long lastUpdate = 0l;
        private boolean forceUpdate = false;

        @Override
        public void refresh() {
            performUpdate();
        }

        @Override
        public void needRefresh() {
            forceUpdate = true;
        }

        private void performUpdate() {
            // For example, a refresh 15 s after the last send is skipped, unless needRefresh set
            // forceUpdate, in which case it goes out and resets the flag.
            if (!needToThrottle() || forceUpdate) {
                if (getActivity() != null) {
                    new ScheduleConnectionsRequest(getActivity(), getGuide()).queue();
                    // System.nanoTime is monotonic, so wall-clock changes do not break the
                    // throttle.
                    lastUpdate = System.nanoTime();
                    forceUpdate = false;
                }
            }
        }

        private boolean needToThrottle() {
            // An interval of exactly 20 s still counts as throttled.
            return (System.nanoTime() - lastUpdate) <= FREQUENCY;
        }
    };

    private static void addNowButton(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, R.id.now, Menu.NONE, R.string.NOW);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    private static void addTrackFilterButton(final Menu menu, final Context context) {
        MenuItem item = menu.add(
                Menu.NONE,
                R.id.track_filter,
                2,
                R.string.TRACK_FILTER);

        item.setIcon(
                DrawableUtil.tint(
                        context,
                        R.drawable.ic_action_filter,
                        R.color.navbar_icon_primary));

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onMessage() {
        //The user modified the schedule entries.
        scheduleConnectionsUpdater.refresh();
        // Connections go through the throttled updater, and the pages are always redrawn.
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.now) {
            return onNowClicked();
        } else if (itemId == R.id.track_filter) {
            return showTrackFilter();
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Whether "Now" appears is decided only when the menu is built. refreshTracks invalidates
        // the menu on API 11+ so this runs again.
        if (view.isEventHappening()) {
            addNowButton(menu);
        }

        if (ScheduleUtil.enableScheduleFilter(getActivity(), getArguments(), getGuide())) {
            addTrackFilterButton(menu, getContext());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The filter availability is re-checked each time the menu is shown. The button is added if it
     * is missing and removed otherwise, so it follows argument changes without a full rebuild.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (ScheduleUtil.enableScheduleFilter(getActivity(), getArguments(), getGuide())) {
            if (menu.findItem(R.id.track_filter) == null) {
                addTrackFilterButton(menu, getContext());
            }
        } else {
            menu.removeItem(R.id.track_filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View scheduleFragment = inflater.inflate(R.layout.activity_schedule, container, false);
        view = new ScheduleContainerFragmentView(scheduleFragment, this, (AppCompatActivity)getActivity());
        // Runs before initActionBar and before any navigation or filter choice rewrites "track" or
        // "tracks", so the saved copy reflects the arguments as passed in.
        ScheduleUtil.syncDown(getContext());
        ScheduleUtil.saveOriginalArguments(getArguments());
        // The view wrapper, not the fragment, receives bus events; it is unregistered in
        // onDestroyView.
        EventBus.getDefault().register(view);
        initActionBar();

        return scheduleFragment;
    }

    private void initActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // With the toggle enabled, the title is replaced by a list-navigation spinner whose
        // selections arrive in onNavigationItemSelected. Otherwise the plain title is shown.
        if (ScheduleUtil.enableMyScheduleToggle(getArguments())) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            spinnerAdapter = new ScheduleSpinnerAdapter(
                    getActivity(),
                    hasAlertOriginally(),
                    getTitle(),
                    getGuide().getGuideId());
            actionBar.setListNavigationCallbacks(spinnerAdapter, this);

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

        } else {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getTitle());
        }
    }

    public void toggleSchedule() {
        //Move to the next navigation item, wrapping around to the first one
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            // With two items and the second selected, index becomes 2, which wraps to 0.
            int index = actionBar.getSelectedNavigationIndex() + 1;
            if (index >= actionBar.getNavigationItemCount()) {
                index = 0;
            }

            actionBar.setSelectedNavigationItem(index);
        }
    }

    /**
     * Rebuilds the pager adapter, query and dates, posts the current arguments to the pages,
     * restores the date to show, and finally refreshes the action bar.
     */
    private void refreshTracks() {
        view.refreshViewPagerAdapter(this);
        view.refreshQuery();
        view.refreshDates();
        new ScheduleFragment.RefreshTracks(getArguments()).post();
        showInitialDate();

        // invalidateOptionsMenu exists only from API 11, so older devices keep their current menu.
        if (ApiLevel.aboveEq(11)) {
            //update the action bar
            getActivity().invalidateOptionsMenu();
        }
    }

    private String getTitle() {
        String title = getArguments().getString("title");
        // A missing or empty "title" argument falls back to the generic schedules string.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.SCHEDULES);
        }

        return title;
    }

    private boolean hasAlertOriginally() {
        // True only when "original_filterMode" is exactly "has_alert"; any other value or an
        // absent key gives false.
        return getArguments().containsKey("original_filterMode") &&
            "has_alert".equals(
                    getArguments().getString("original_filterMode"));
    }

    /**
     * Called when the user selects an item in the action bar offering navigation
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Spinner type TYPE_MY_SCHEDULE means the attending schedule. Its track arguments are
        // cleared, while other types get the saved original tracks back.
        ScheduleSpinnerAdapter.SpinnerItem spinnerItem = spinnerAdapter.getItem(itemPosition);
        ScheduleUtil.setIsAttending(
            getArguments(),
            spinnerItem.type == ScheduleSpinnerAdapter.TYPE_MY_SCHEDULE);

        if (spinnerItem.type == ScheduleSpinnerAdapter.TYPE_MY_SCHEDULE) {
            //clear out the track params for attending items
            getArguments().putString("track", null);
            getArguments().putString("tracks", null);
        } else {
            ScheduleUtil.restoreTracksToOriginal(getArguments());
        }

        // The track filter is reset on each spinner change, so a filter chosen for one schedule
        // does not carry into another.
        checkedTracks.clear();
        refreshTracks();

        return true;
    }

    /**
     * Clean up listeners to prevent memory leaks
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(view);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered again on every resume, and both the pages and connections are
        // refreshed to catch changes made while paused.
        registerToMessageManager();
        refresh();
        scheduleConnectionsUpdater.refresh();
    }

    @Override
    public void onPause() {
        unregisterToMessageManager();
        super.onPause();
    }

    private void registerToMessageManager() {
        // The manager is created once and then reused across resume cycles. It listens on the
        // "MY_SCHEDULE_ITEM" channel.
        if (messageManager == null) {
            messageManager = new BroadcastMessageManager(getActivity());
        }
        messageManager.registerListener("MY_SCHEDULE_ITEM", this);
    }

    private void unregisterToMessageManager() {
        // Relies on onResume having created messageManager; onPause always follows an onResume.
        messageManager.unregisterListener("MY_SCHEDULE_ITEM", this);
    }

    public void refresh() {
        view.refreshDates();
        new ScheduleFragment.Refresh().post();
        showInitialDate();
    }

    /**
     * Called as the user swipes between days. It syncs the week view and stores the date per
     * guide, and showInitialDate reads it back later.
     */
    public void onPageSelected(int position) {
        //for when user swipes left and right to another day
        LocalDate date = view.getDateFromPagePosition(position);
        view.setWeekViewSelectedDate(date);
        ScheduleUtil.setLastViewedDate(getActivity(), date, getGuide().getGuideId());
    }

    private boolean onNowClicked() {
        Now.showNowDate();
        return true;
    }

    /**
     * The dialog is given the original track ids rather than the already filtered "tracks"
     * argument, plus the current selection. Confirming applies the new selection, while cancelling
     * clears the filter.
     */
    private boolean showTrackFilter() {
        final ScheduleTrackFilterDialogFragment dialogFragment = new ScheduleTrackFilterDialogFragment();
        YesNoDialogFragment.YesNoListener dialogListener = new YesNoDialogFragment.YesNoListener() {
            @Override
            public void onPositive() {
                checkedTracks = dialogFragment.getCheckedTracks();
                filterTracks();
                dialogFragment.dismiss();
            }

            @Override
            public void onNegative() {
                checkedTracks.clear();
                filterTracks();
                dialogFragment.dismiss();
            }
        };
        dialogFragment.setGuide(getGuide());

        //need to use the original set of tracks filter
        dialogFragment.setTrackIds(ScheduleUtil.getOriginalTrackArray(getArguments()));
        dialogFragment.setCheckedTracks(checkedTracks);
        dialogFragment.setListener(dialogListener);
        // Retaining the instance keeps the dialog and its listener across configuration changes.
        dialogFragment.setRetainInstance(true);
        dialogFragment.show(getFragmentManager(), "FRAGMENT_TRACK_FILTER");
        return true;
    }

    public void filterTracks() {
        // Builds a comma-separated id list such as "3,7" from the checked tracks. The order
        // follows the HashSet, so it is not fixed. With nothing checked, the list falls back to
        // all original track ids.
        StringBuilder tracks = new StringBuilder();

        if (checkedTracks.size() > 0) {
            List<GuideTrack> trackList = new ArrayList<>();
            trackList.addAll(checkedTracks);

            for(int i = 0; i < trackList.size(); i++) {
                tracks.append(trackList.get(i).getId());
                if (i < trackList.size() - 1) {
                    tracks.append(",");
                }
            }
        } else {
            List<Long> trackList = ScheduleUtil.getOriginalTrackArray(getArguments());

            for(int i = 0; i < trackList.size(); i++) {
                tracks.append(trackList.get(i));
                if (i < trackList.size()-1) {
                    tracks.append(",");
                }
            }
        }

        getArguments().putString("tracks", tracks.toString());
        // "track" is cleared alongside, so only the rebuilt "tracks" list is set.
        getArguments().putString("track", null);
        refreshTracks();
    }

    /**
     * Picks the date to show in priority order. A pending start date comes first and is shown
     * once, then the last viewed date for this guide, and otherwise the implicit "now" date.
     * Nothing happens while detached.
     */
    private void showInitialDate() {

        if (getActivity() == null) {
            return;
        }

        if (ScheduleUtil.hasStartDate(getActivity())) {
            showStartDate();
        } else if (ScheduleUtil.hasLastViewedDate(getActivity(), getGuide().getGuideId())) {
            // Show the date that was last visible when the user navigated away
            view.setDate(ScheduleUtil.getLastViewedDate(getActivity(), getGuide().getGuideId()));
        } else {
            // If the guide is happening, show today's date so the user automatically
            // sees what sessions are happening
            Now.showNowDateImplicit(getActivity());
        }
    }

    private void showStartDate() {
        view.setDate(ScheduleUtil.getStartDate(getActivity()));

        // Clear start date after we have displayed it once
        ScheduleUtil.clearStartDate(getActivity());
        Now.clearShowNowDateImplicit(getActivity());
    }

    /**
     * We need to decide if we need to inform the user that this attending schedule conflicts
     * with an already existing attending schedule.
     * @param myScheduleData Schedule information.
     */
    public void addToSchedule(MyScheduleData myScheduleData) {
        // Kept in a field because the conflict dialog and the context-menu callbacks finish the
        // add later.
        this.myScheduleData = myScheduleData;
        List<GuideEvent> guideEvents = ScheduleUtil.getMyScheduleConflict(
                getActivity(),
                myScheduleData,
                getGuide());

        if (guideEvents.size() > 0) {
            showConflictDialog(guideEvents);
        } else {
            showContextMenuOrSetAlarm();
        }
    }

    public void removeSchedule(final Context context, final MyScheduleData myScheduleData) {
        // Only sets the flag, so the next refresh (for example from the resulting schedule
        // message) bypasses the 20 s throttle.
        scheduleConnectionsUpdater.needRefresh();
        MySchedulesModifier.removeSchedules(
                myScheduleData,
                context.getApplicationContext(),
                getGuide().getProductIdentifier());
    }

    /**
     * Our code has already determined that we conflict with another attending event. We need to
     * let the user know this and provide an option to cancel.
     * @param guideEvents A list of events we suspect we conflict with.
     */
    private void showConflictDialog(List<GuideEvent> guideEvents) {
        // More than one position selects the plural title set meant for adding several events.
        final boolean isAddingMultipleEvents = myScheduleData.getPositions().size() > 1;
        final ScheduleConflictDialogFragment dialogFragment = new ScheduleConflictDialogFragment();
        YesNoDialogFragment.YesNoListener dialogListener = new YesNoDialogFragment.YesNoListener() {
            @Override
            public void onPositive() {
                showContextMenuOrSetAlarm();
                dialogFragment.dismiss();
            }

            @Override
            public void onNegative() {
                dialogFragment.dismiss();
            }
        };

        dialogFragment.setListener(dialogListener);
        dialogFragment.setAddingMultipleEvents(isAddingMultipleEvents);
        dialogFragment.setGuideEvents(guideEvents);
        dialogFragment.setRetainInstance(true);
        dialogFragment.show(getFragmentManager(), ScheduleConflictDialogFragment.FRAGMENT_TAG);
    }

    private void showContextMenuOrSetAlarm() {
        // Entries lying entirely in the past are added at once with alert value 0 and no menu.
        // Otherwise the user picks an alert from a context menu.
        if (ScheduleUtil.isAllEventsInPast(myScheduleData)) {
            scheduleConnectionsUpdater.needRefresh();
            MySchedulesModifier.addMySchedules(myScheduleData, getActivity(), new GuideGuideProvider(getGuide()), 0);
        } else {
            // The context menu is opened on emptyView, and onCreateContextMenu fills it from
            // myScheduleData.
            registerForContextMenu(view.emptyView);
            view.emptyView.showContextMenu();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ContextMenuMethods.addContextMenuItems(
                getActivity(),
                menu,
                myScheduleData);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        int alertValue = ContextMenuMethods.getAlertValue(item);
        // A value of -1 means the chosen item is not an alert option; nothing is added and
        // myScheduleData is kept.
        if(alertValue != -1) {
            //user selected a menu item
            scheduleConnectionsUpdater.needRefresh();
            MySchedulesModifier.addMySchedules(
                    myScheduleData,
                    getActivity(),
                    new GuideGuideProvider(getGuide()),
                    alertValue);
            // Clearing the data prevents a later menu selection from adding the same entries
            // again.
            this.myScheduleData = null;
        }

        return true;
    }

    /**
     * Separates "refresh when allowed" (refresh) from "skip the throttle next time" (needRefresh).
     */
    private interface ScheduleConnectionsUpdater {
        public void refresh();
        public void needRefresh();
    }
}
