/*
 * Shows one day's schedule of events for a guide and keeps it current. init reads the date and
 * track filter from the fragment arguments, builds an EventsForDateQuery, creates the
 * ScheduleFragmentView and starts a load. The LoadItems result comes back through onCursorLoaded,
 * which builds the adapter on the first load and refreshes it on later ones. EventBus events
 * (between onCreateView and onDestroyView) and "MY_SCHEDULE_ITEM" broadcasts (between onResume and
 * onPause) both lead to loadEvents, which runs at most one load and queues at most one more.
 * Refresh, add and remove requests are handed up to the parent ScheduleContainerFragment.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.controller.Now;
import com.sydato.android.controller.ScheduleModeCallback;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.core.messaging.MessageManager;
import com.sydato.android.messaging.event.Event;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.network.EventsForDateQuery;
import com.sydato.android.network.LoadItems;
import com.sydato.android.ui.adapter.ScheduleCursorAdapter;
import com.sydato.android.ui.view.ScheduleFragmentView;
import com.sydato.android.util.Guide;
import com.sydato.android.util.ScheduleUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.joda.time.LocalDate;

public class ScheduleFragment extends
        CheckableFragment<ScheduleCursorAdapter, ScheduleModeCallback>
        implements MessageListener, LoadItems.Listener {

    /**
     * Passed unchanged both to EventsForDateQuery and to the LoadItems factories.
     */
    private static final int HOUR_OFFSET = 4;

    private ScheduleFragmentView view;
    private ScheduleCursorAdapter adapter;
    private MessageManager messageManager;
    /**
     * Built in init from the date and the track ids in the arguments, and rebuilt each time init
     * runs again.
     */
    private EventsForDateQuery query;
    /**
     * Non-null only while a load is in flight: loadEvents uses it as the busy flag and
     * onCursorLoaded clears it.
     */
    private LoadItems loadItems;
    /**
     * Set when a load is requested while another one runs. onCursorLoaded consumes it, so several
     * requests during one load collapse into a single extra load.
     */
    private boolean reloadPending;
    private LocalDate date;

    @Override
    public void onCursorLoaded(Cursor cursor, List<ScheduleRowData> rowData) {
        // A null cursor, or a detached or destroyed view, skips the display update, but the steps
        // below still run so the load slot is freed.
        if (cursor != null && getActivity() != null && view != null) {

            // The adapter is created and attached only once; later loads swap the new cursor, time
            // zone and row data into it.
            if (adapter == null) {
                adapter = new ScheduleCursorAdapter(
                        getActivity(),
                        cursor,
                        getGuide().getSummary().dateTimeZone,
                        rowData);
                view.setAdapter(adapter, date);
            } else {
                adapter.refresh(cursor, getGuide().getSummary().dateTimeZone, rowData);
            }
        }

        loadItems = null;
        if (reloadPending) {
            reloadPending = false;
            loadEvents();
        }
    }

    public static class RefreshTracks extends Event {
        public Bundle arguments;
        public RefreshTracks(Bundle arguments) {
            this.arguments = arguments;
        }
    }

    /**
     * Merges the new track selection into the arguments and reruns init, which re-reads the date
     * and tracks, rebuilds the query and view, and reloads.
     */
    public void onEventMainThread(RefreshTracks event) {
        getArguments().putAll(event.arguments);
        init(getGuide());
    }

    public static class Refresh extends Event {}

    public void onEventMainThread(Refresh event) {
        loadEvents();
    }

    public static class NotifyDataSetChanged extends Event {}

    public void onEventMainThread(NotifyDataSetChanged notifyDataSetChanged) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static class DestroyActionMode extends Event {}

    public void onEventMainThread(DestroyActionMode event) {
        destroyActionMode();
    }

    /**
     * Acts only when Now reports a pending now-time for this fragment's date and the view still
     * exists.
     */
    public void onEventMainThread(Now.ShowNowTime event) {
        if (Now.isNowTimePending(date) && view != null) {
            view.showNowTime();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        // Registered here and unregistered in onDestroyView, so the onEventMainThread handlers
        // receive events only while the view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        destroyActionMode();
        view = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels an in-flight load so its result is not delivered after the fragment is
        // destroyed.
        if (loadItems != null) {
            loadItems.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so broadcasts trigger reloads only while the
        // fragment is resumed.
        registerToMessageManager();
    }

    @Override
    public void onPause() {
        destroyActionMode();
        unregisterToMessageManager();
        super.onPause();
    }

    @Override
    public void onMessage() {
        loadEvents();
    }

    private void registerToMessageManager() {
        // Created once and reused across resume cycles.
        if (messageManager == null) {
            messageManager = new BroadcastMessageManager(getActivity());
        }

        messageManager.registerListener("MY_SCHEDULE_ITEM", this);
    }

    private void unregisterToMessageManager() {
        messageManager.unregisterListener("MY_SCHEDULE_ITEM", this);
    }

    @Override
    protected void init(Guide guide) {
        super.init(guide);

        // The arguments must hold a LocalDate under "date". The now-time check also uses this
        // value.
        date = (LocalDate) getArguments().getSerializable("date");
        query = initQuery(date);
        // Uses getView(), so init must run after onCreateView has returned the inflated layout.
        view = new ScheduleFragmentView(getView(), this);

        loadEvents();
    }

    private void loadEvents() {
        // At most one load runs at a time; a request during a load runs once that load finishes.
        if (getActivity() != null && loadItems == null) {
            loadItems = getLoadItems();
            loadItems.queueSerial();
        } else if (loadItems != null) {
            reloadPending = true;
        }
    }

    private EventsForDateQuery initQuery(LocalDate date) {
        long[] trackIds = ScheduleUtil.getTracks(getArguments());
        return new EventsForDateQuery(date, HOUR_OFFSET, getGuide().getGuideId(), trackIds);
    }

    private LoadItems getLoadItems() {
        // The arguments decide between the loader for attended events only and the loader for all
        // events.
        if (isAttending()) {
            return LoadItems.getLoadAttending(query, date, HOUR_OFFSET, getGuide(), getActivity().getApplicationContext(), this);
        }
        return LoadItems.getLoadAll(query, date, HOUR_OFFSET, getGuide(), getActivity().getApplicationContext(), this);
    }

    private boolean isAttending() {
        return ScheduleUtil.isAttending(getArguments());
    }

    @Override
    public ScheduleCursorAdapter getAdapter() {
        return adapter;
    }

    public LocalDate getDate() {
        return date;
    }

    /**
     * The parent fragment must be a ScheduleContainerFragment, or this cast and the two below
     * throw ClassCastException.
     */
    public void refresh() {
        ((ScheduleContainerFragment) getParentFragment()).refresh();
    }

    public void addToSchedule(MyScheduleData myScheduleData) {
        ((ScheduleContainerFragment) getParentFragment()).addToSchedule(myScheduleData);
    }

    public void removeSchedule(Context context, MyScheduleData myScheduleData) {
        ((ScheduleContainerFragment) getParentFragment()).removeSchedule(context, myScheduleData);
    }

    @Override
    protected ScheduleModeCallback createCallback() {
        // getAdapter() stays null until the first load has completed.
        return new ScheduleModeCallback(this, getAdapter(), getGuide().getProductIdentifier());
    }

    @Override
    public void onItemClickWithNoActionMode(int position) {
        // Opens the detail screen for the event whose row id is at the clicked position.
        Intent eventIntent = EventActivity.getIntent(getActivity().getApplicationContext(),
                getGuide().getGuideId(), getAdapter().getItemId(position));
        startActivity(eventIntent);
    }

}
