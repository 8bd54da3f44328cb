/*
 * Displays a month calendar for a guide's events, marking days that have events and letting the
 * user open the schedule for the selected day. It keeps the selected date and a calendar for the
 * first of the displayed month; when the displayed month or year changes, setCurrentMonth clears
 * and refills a per-day event count cache from the guide database over a window around that month.
 * The calendar view's callbacks and the buttons read this cache to mark days, show the selected
 * day's count and decide whether to launch the schedule. The database adapter is opened with the
 * view, dropped on stop and reopened on resume.
 */
package com.sydato.android.app.fragment;

import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.sydato.android.R;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.persistence.GuidebookDBAdapter;
import com.sydato.android.ui.view.CalendarView;
import com.sydato.android.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarFragment extends ModuleFragment {

    private CalendarView mCalendarView;

    /**
     * The month arrows move this date, and the cache window in cacheNumEventsPerDay is computed
     * from it rather than from mCurrentMonth.
     */
    private Calendar mSelectedDate;
    /**
     * Clone of a selected date moved to the first of its month; its month and year are compared to
     * decide when the cache must be rebuilt.
     */
    private Calendar mCurrentMonth;

    /**
     * Event counts keyed by day of month and 0-based Calendar month, with no year; a missing key
     * means no event was counted for that day.
     */
    private HashMap<DayMonthDate<Integer, Integer>, Integer> mEventsPerDayMap = new HashMap<>();
    /**
     * Passed to the database query and subtracted from each event's end time in
     * cacheNumEventsPerDay.
     */
    private int hourOffset = 4; //custom hour to base events/days on, to better account for events happening in the wee hours

    /**
     * Set to null in onStop and reopened in onResume; cacheNumEventsPerDay calls it, so it must be
     * non-null whenever the month changes.
     */
    private GuidebookDBAdapter mAdapter;

    private String mTrackId; //optional id of track for a guide
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.calendar, container, false);

        Bundle extras = getArguments();
        // getArguments must be non-null here; the track and title keys are both optional.
        if (extras.containsKey("track")) {
            mTrackId = extras.getString("track");
        }

        // Setting the title assumes the host is an AppCompatActivity with a support action bar;
        // the title is also appended to the schedule URI later.
        if(extras.containsKey("title")){
            title = extras.getString("title");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }

        // Opened before setCurrentMonth below because filling the cache queries it.
        mAdapter = openGuidebookDBAdapter(getGuide().getProductIdentifier());

        mCalendarView = (CalendarView) view.findViewById(R.id.calendar);
        setupControls(view);
        mSelectedDate = Calendar.getInstance();

        // Restores the selection saved in onSaveInstanceState as epoch milliseconds; otherwise the
        // current date and time stay selected.
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedDate")) {
            mSelectedDate.setTimeInMillis(savedInstanceState.getLong("selectedDate"));
        }

        // On first creation mCurrentMonth is null, so this always fills the cache before the view
        // is positioned and the count displayed.
        this.setCurrentMonth(this.mSelectedDate);
        mCalendarView.goTo(mSelectedDate, false, true, true);

        displayEventCount(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the adapter whose reference onStop cleared.
        if (mAdapter == null) {
            mAdapter = openGuidebookDBAdapter(getGuide().getProductIdentifier());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the reference is dropped here; onResume creates and opens a new adapter.
        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved as epoch milliseconds under the key read back in onCreateView.
        savedInstanceState.putLong("selectedDate", this.mSelectedDate.getTimeInMillis());
    }

    public void setupControls(final View view) {
        final View container = view;

        // Calendar View listener
        mCalendarView.setCalendarViewListener(new CalendarView.CalendarViewListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
                if (mSelectedDate == null) {
                    mSelectedDate = Calendar.getInstance();
                }
                // Sets the hour of day, minute and second to zero; month is the 0-based Calendar
                // month as passed by the view.
                mSelectedDate.set(year, month, dayOfMonth, 0, 0, 0);
                // Only the month number is compared; when it differs, the displayed month and its
                // cache are reset and the view is moved to the new date.
                if (month != mCurrentMonth.get(Calendar.MONTH)) {
                    CalendarFragment.this.setCurrentMonth(mSelectedDate);
                    mCalendarView.goTo(mSelectedDate, true, true, true);
                }
                displayEventCount(container);
            }

            @Override
            public void onDayDoubleTap(CalendarView calendarView, int year, int month, int dayOfMonth) {
                // A double tap opens the schedule only when the cached count for that day and
                // month is above zero.
                Integer numEvents = mEventsPerDayMap.get(new DayMonthDate<>(dayOfMonth, month));
                if (numEvents != null && numEvents != 0) {
                    pushScheduleViewForSelectedDate();
                }
            }

            @Override
            public Boolean isDateMarked(CalendarView calendarView, int year, int month, int dayOfMonth) {
                // A day is marked when the cache holds a non-zero count for its day and month,
                // whatever the year.
                Integer numEvents = mEventsPerDayMap.get(new DayMonthDate<>(dayOfMonth, month));
                return numEvents != null && numEvents != 0;
            }
        });

        // Button listeners
        Button viewEventsButton = (Button)view.findViewById(R.id.viewbutton);
        viewEventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedDate == null) {
                    return;
                }

                pushScheduleViewForSelectedDate();
            }
        });

        ImageButton nextMonthButton = (ImageButton) view.findViewById(R.id.rightArrow);
        nextMonthButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calendar clamps the day, e.g. 31 January plus one month gives the last day of
                // February; only the view is moved here, and setCurrentMonth is not called.
                mSelectedDate.add(Calendar.MONTH, 1);
                mCalendarView.goTo(mSelectedDate, true, true, true);
            }
        });

        ImageButton prevMonthButton = (ImageButton) view.findViewById(R.id.leftArrow);
        prevMonthButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectedDate.add(Calendar.MONTH, -1);
                mCalendarView.goTo(mSelectedDate, true, true, true);
            }
        });
    }

    /**
     * Shows the count button when the selected day has a positive cached count; otherwise it hides
     * the button (INVISIBLE keeps its space) and shows the no-events view.
     */
    private void displayEventCount(View view) {
        int day = mSelectedDate.get(Calendar.DAY_OF_MONTH);
        int month = mSelectedDate.get(Calendar.MONTH);

        // Button
        Button viewEventsButton = (Button)view.findViewById(R.id.viewbutton);

        // No events text
        View noEventsView = view.findViewById(R.id.noEvents);

        // Display
        Integer numEvents = mEventsPerDayMap.get(new DayMonthDate<>(day, month));
        if (numEvents == null) {
            viewEventsButton.setVisibility(View.INVISIBLE);
            noEventsView.setVisibility(View.VISIBLE);
        }
        else if (numEvents > 0) {
            viewEventsButton.setVisibility(View.VISIBLE);
            noEventsView.setVisibility(View.INVISIBLE);
            // The plural form is chosen by the count and formatted with it, so 1 and 3 can pick
            // different wordings.
            viewEventsButton.setText(
                getResources().getQuantityString(R.plurals.CALENDAR_VIEW_EVENTS, numEvents, numEvents)
            );
            viewEventsButton.setEnabled(true);
        }
        else {
            viewEventsButton.setVisibility(View.INVISIBLE);
            noEventsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works on a clone so the passed calendar, often mSelectedDate itself, is left unchanged.
     */
    public void setCurrentMonth(Calendar month) {
        // set to the first of the month
        Calendar m = (Calendar)month.clone();
        m.set(Calendar.DAY_OF_MONTH, 1);
        m.set(Calendar.HOUR, 0);
        m.set(Calendar.MINUTE, 0);
        m.set(Calendar.SECOND, 0);
        m.set(Calendar.MILLISECOND, 0);
        // Rebuilds only on the first call or when the month or year differs, e.g. moving from 5 to
        // 20 March keeps the cache, while moving to 2 April clears and refills it.
        if (mCurrentMonth == null || m.get(Calendar.MONTH) != mCurrentMonth.get(Calendar.MONTH) || m.get(Calendar.YEAR) != mCurrentMonth.get(Calendar.YEAR)) {
            this.mCurrentMonth = m;
            mEventsPerDayMap.clear();
            this.cacheNumEventsPerDay();
        }
    }


    /**
     * Adds one to the cache for each day an event touches, within the window. The caller clears
     * the map first. A row is read before the first moveToNext, so a non-empty cursor must already
     * be on its first row.
     */
    private void cacheNumEventsPerDay() {
        //calculate the min and max dates for the event window. Buffer is added to account for calendar dates that fall outside the current month as well to be cached
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(mSelectedDate.getTime());
        Integer daysBuffer = 7;
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        // Window start is the first of the selected month minus 8 days, e.g. a date in March gives
        // 21 February, covering leading days from the previous month.
        startDate.add(Calendar.DAY_OF_MONTH, -daysBuffer - 1);

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(mSelectedDate.getTime());
        // Window end is day 30 plus 14 days, e.g. March gives 13 April; for February the lenient
        // Calendar rolls day 30 into March, e.g. 2 March plus 14 gives 16 March in a non-leap
        // year.
        endDate.set(Calendar.DAY_OF_MONTH, 30);
        endDate.add(Calendar.DAY_OF_MONTH, 14);

        //retrieve events from db that fall within the current window
        Cursor daysWithEventsCursor = mAdapter.getDaysWithEvents(startDate.getTime(), endDate.getTime(), mTrackId, hourOffset, getGuide().getSummary().timeZone);

        // No rows means nothing is counted, and the map stays empty.
        if (daysWithEventsCursor.getCount() == 0){
            return;
        }

        //calculate start and end day of month for onscreen and boundary days in buffer, and add those entries to the cache
        do {
            String startTimeStr = daysWithEventsCursor.getString(daysWithEventsCursor.getColumnIndex("startTime"));
            // Times are parsed in the guide's time zone, and each calendar is switched to that
            // zone so its day and month fields are read there.
            Date startDateTime = DateUtil.iso8601ToDate(startTimeStr,getGuide().getSummary().timeZone);
            Calendar startDateCal = Calendar.getInstance();
            startDateCal.setTime(startDateTime);
            startDateCal.setTimeZone(getGuide().getSummary().timeZone);

            String endTimeStr = daysWithEventsCursor.getString(daysWithEventsCursor.getColumnIndex("endTime"));
            Date endDateTime = DateUtil.iso8601ToDate(endTimeStr,getGuide().getSummary().timeZone);
            Calendar endDateCal = Calendar.getInstance();
            if(endDateTime != null) {
                endDateCal.setTime(endDateTime);
            }
            else {
                // Without an end time the event ends at its start, so the loop below adds nothing
                // and only the end-day check can count it.
                endDateCal.setTime(startDateTime);
            }
            endDateCal.setTimeZone(getGuide().getSummary().timeZone);
            // Pulling the end back by hourOffset keeps an event ending before that hour off the
            // next day, e.g. 22:00 to 02:00 becomes 22:00 to 22:00 on the first day.
            endDateCal.add(Calendar.HOUR, -hourOffset);
            //loop over every date that a range of the event falls on, and increment event count for that day
            while(startDateCal.before(endDateCal) && startDateCal.before(endDate)){
                int day = startDateCal.get(Calendar.DAY_OF_MONTH);
                int month = startDateCal.get(Calendar.MONTH);
                DayMonthDate<Integer, Integer> key = new DayMonthDate<>(day, month);

                if(mEventsPerDayMap.containsKey(key)){
                    int count = mEventsPerDayMap.get(key);
                    mEventsPerDayMap.put(key, count + 1);
                } else {
                    mEventsPerDayMap.put(key, 1);
                }
                startDateCal.add(Calendar.DAY_OF_MONTH, 1);
            }

            //capture last day of multi-day event (i.e. the end day)
            if(endDateCal.get(Calendar.DAY_OF_MONTH) == startDateCal.get(Calendar.DAY_OF_MONTH) && endDateCal.get(Calendar.MONTH) == startDateCal.get(Calendar.MONTH) && endDateCal.get(Calendar.YEAR) == startDateCal.get(Calendar.YEAR)){
                int day = endDateCal.get(Calendar.DAY_OF_MONTH);
                int month = endDateCal.get(Calendar.MONTH);
                DayMonthDate<Integer, Integer> key = new DayMonthDate<>(day, month);

                if(mEventsPerDayMap.containsKey(key)){
                    int count = mEventsPerDayMap.get(key);
                    mEventsPerDayMap.put(key, count + 1);
                } else {
                    mEventsPerDayMap.put(key, 1);
                }
            }
        }
        while (daysWithEventsCursor.moveToNext());
    }

    /**
     * Key of day of month and 0-based month with no year; the fields are Integer whatever the type
     * arguments are.
     */
    private class DayMonthDate<Day, Month> {

        Integer day;
        Integer month;

        DayMonthDate(Integer day, Integer month){
            this.day = day;
            this.month = month;
        }

        @Override
        public int hashCode() {
            int hashFirst = day != null ? day.hashCode() : 0;
            int hashSecond = month != null ? month.hashCode() : 0;
            // Equal keys give equal hashes, as equals requires; e.g. day 5 and month 2 give
            // (5+2)*2+5 = 19.
            return (hashFirst + hashSecond) * hashSecond + hashFirst;
        }

        @Override
        public boolean equals(Object other) {
            // Equal only when both fields are non-null and match the other key's; the cast assumes
            // the other object is a DayMonthDate.
            return day != null && month != null && other != null && day.equals(((DayMonthDate<Day, Month>) other).day) && month.equals(((DayMonthDate<Day, Month>) other).month);
        }

        @Override
        public String toString() {
            return "(" + String.valueOf(day) + ", " + String.valueOf(month) + ")";
        }
    }

    private void pushScheduleViewForSelectedDate(){
        //construct a native schedule uri
        final SimpleDateFormat iso8601Formatter = new SimpleDateFormat("yyyy'-'MM'-'dd");
        final String isoDateStr = iso8601Formatter.format(mSelectedDate.getTime());

        String uri = String.format("gb://guide/%s/schedule/?startDate=%s", getGuide().getSummary().id, isoDateStr);
        if (!TextUtils.isEmpty(mTrackId)) {
            uri += String.format("&track=%s", mTrackId);
        }
        if(!TextUtils.isEmpty(title)){
            uri += String.format("&title=%s", title);
        }

        UriLauncher.launch(uri, getActivity());
    }

    /**
     * Any SQLException from open is ignored, and the adapter is returned either way.
     */
    protected GuidebookDBAdapter openGuidebookDBAdapter(String productIdentifier) {
        GuidebookDBAdapter mAdapter = new GuidebookDBAdapter(getActivity(), productIdentifier);
        try {
            mAdapter.open();
        } catch (SQLException e) {
        }
        return mAdapter;
    }

}
