/*
 * A yes/no dialog listing the events that clash with a schedule entry being added, with "add
 * anyway" and "cancel" buttons. Callers must call setGuideEvents before the dialog builds its
 * content, because getTitleString and onCreateView both read the list and would throw on null.
 * They should also call setAddingMultipleEvents. Each row, built by DialogAdapter, shows an
 * event's local start time and name. Tapping a row opens that event's EventActivity, while button
 * presses go to the YesNoListener set by the caller.
 */
package com.sydato.android.app.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.util.DateUtil;

import java.util.List;

public class ScheduleConflictDialogFragment extends com.sydato.android.app.fragment.YesNoDialogFragment implements AdapterView.OnItemClickListener {

    public static final String FRAGMENT_TAG = "FRAGMENT_SCHEDULE_CONFLICT";

    private ListView listView;
    private DialogAdapter adapter;
    private List<GuideEvent> guideEvents;
    private boolean isAddingMultipleEvents;

    public void setGuideEvents(List<GuideEvent> guideEvents) {
        this.guideEvents = guideEvents;
    }

    public void setAddingMultipleEvents(boolean addingMultipleEvents) { isAddingMultipleEvents = addingMultipleEvents; }

    @Override
    public int getTitle() {
        return R.string.MY_SCHEDULE_CONFLICT_ONE;
    }

    /**
     * The plural form is chosen from the number of conflicting events, so 1 event picks the "one"
     * quantity string and 3 picks the "other" one. A separate plural set is used when several
     * events are being added at once.
     */
    @Override
    public String getTitleString() {
        if(isAddingMultipleEvents) {
            return getResources().getQuantityString(R.plurals.MY_SCHEDULES_CONFLICT, guideEvents.size());
        } else {
            return getResources().getQuantityString(R.plurals.MY_SCHEDULE_CONFLICT, guideEvents.size());
        }
    }

    @Override
    public int getPositiveText() {
        return R.string.ADD_ANYWAY;
    }

    @Override
    public int getNegativeText() {
        return R.string.CANCEL;
    }

    @Override
    public int getLayout() {
        return R.layout.conflict_dialog;
    }

    @Override
    public void onCreateView(View view) {
        // The adapter is filled once from guideEvents; changing the list afterwards does not
        // update the rows.
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new DialogAdapter();

        for (GuideEvent event : guideEvents) {
            adapter.add(event);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        //Remove the divider of the last item.
        View footer = new View(getContext());
        listView.addFooterView(footer, null, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer view sits at position getCount(), so a tap on it would index past the
        // adapter. Such positions are ignored.
        if (position >= adapter.getCount()) {
            return;
        }
        GuideEvent event = adapter.getItem(position);
        // The guide id is narrowed to int and the event id unboxed to long, so either getter
        // returning null would throw here.
        Intent eventIntent = EventActivity.getIntent(
                getActivity().getApplicationContext(),
                event.getGuideId().intValue(),
                event.getId().longValue());
        // The intent is built on the application context and launched with FLAG_ACTIVITY_NEW_TASK.
        eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(eventIntent);
    }

    /**
     * An inner, non-static class so it can use the enclosing fragment's getActivity for its
     * context and inflater.
     */
    public class DialogAdapter extends ArrayAdapter<GuideEvent> {

        public DialogAdapter() {
            super(getActivity(), R.layout.dialog_my_schedule_conflict_row);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView view;
            View rowView;
            // A fresh row is inflated and gets an ItemView holder stored as its tag. Recycled rows
            // reuse that tag, so findViewById runs only once per row view.
            if (convertView == null) {
                rowView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_my_schedule_conflict_row, null);

                view = new ItemView();
                view.timeView = (TextView) rowView.findViewById(R.id.time);
                view.titleView = (TextView) rowView.findViewById(R.id.title);
                rowView.setTag(view);
            }
            else {
                rowView = convertView;
                view = (ItemView)rowView.getTag();
            }
            GuideEvent event = getItem(position);
            // Times are formatted from each event's local start time through DateUtil.
            view.timeView.setText(DateUtil.formatTime(getActivity(), event.getLocalStartTime().toDate()));
            view.titleView.setText(event.getName());

            return rowView;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        protected class ItemView {
            protected TextView timeView;
            protected TextView titleView;
        }
    }

}
