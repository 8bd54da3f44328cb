/*
 * Fills a row of DayView children with consecutive dates, starting at a given date. A day gets the
 * click listener only when it is in the enabled list, and one day can be marked as selected. Dates
 * are compared by year and day of year, so the time of day never matters.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.List;

/**
 * One week of the schedule's day picker: its DayView children show seven consecutive days from
 * the first date. Only enabled days can be tapped.
 */
public class BaseWeekView extends LinearLayout {

    public interface Listener {
        void onDateSelected(Calendar date);
    }

    private Listener listener;

    /**
     * Shared by all enabled days; it reads the date back from the tapped DayView.
     */
    private final OnClickListener dayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onDateSelected(((DayView) v).getCalendar());
            }
        }
    };

    public BaseWeekView(Context context) {
        super(context);
    }

    public BaseWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDate(Calendar firstDate, List<Calendar> enabledDates, Calendar selectedDate) {
        // Cloned because the loop moves the date forward one day per child, and the caller's
        // Calendar must stay unchanged.
        Calendar date = (Calendar) firstDate.clone();
        // The number of days shown is the number of children, not a fixed count.
        for (int i = 0; i < getChildCount(); i++) {
            DayView dayView = (DayView) getChildAt(i);
            boolean enabled = contains(enabledDates, date);
            dayView.setDate(date, enabled);
            dayView.setOnClickListener(enabled ? dayClickListener : null);
            // Needed after clearing the listener, because View.setOnClickListener makes a view
            // clickable even when it is given null.
            dayView.setClickable(enabled);
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        setSelectedDate(selectedDate);
    }

    public void setSelectedDate(Calendar selectedDate) {
        for (int i = 0; i < getChildCount(); i++) {
            DayView dayView = (DayView) getChildAt(i);
            // A null selectedDate clears the selection on every day.
            dayView.setSelectedState(selectedDate != null && sameDay(dayView.getCalendar(), selectedDate));
        }
    }

    /**
     * Linear search by calendar day; an empty list leaves every day disabled.
     */
    private static boolean contains(List<Calendar> dates, Calendar date) {
        for (Calendar enabled : dates) {
            if (sameDay(enabled, date)) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a != null && b != null
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
