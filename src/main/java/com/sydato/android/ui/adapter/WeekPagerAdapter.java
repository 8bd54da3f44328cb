package com.sydato.android.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.ui.view.BaseWeekView;
import com.sydato.android.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Pages the schedule one week per page, starting at firstDate, and keeps the selected day in step
 * across all live week views.
 */
public class WeekPagerAdapter extends PagerAdapter implements BaseWeekView.Listener {

    private Context context;
    private Calendar firstDate;
    private List<Calendar> enabledDates;
    private Listener listener;
    private int count;
    private List<BaseWeekView> baseWeekViews;
    private Calendar selectedDate;

    public WeekPagerAdapter(Context context, Calendar firstDate, List<Calendar> enabledDates, Listener listener) {
        this.context = context;
        this.firstDate = firstDate;
        this.enabledDates = enabledDates;
        this.listener = listener;

        baseWeekViews = new ArrayList<>();
        // Needs at least one enabled date; an empty list throws here.
        count = calculateCount(enabledDates);
    }

    /**
     * Return the number of weeks in the schedule.
     *
     * @return the number of weeks in the schedule
     */
    private int calculateCount(List<Calendar> allDates) {
        // Assumes enabledDates is sorted, so its last element ends the schedule.
        int numDays = DateUtil.getDateRange(firstDate, allDates.get(allDates.size() - 1));
        // Rounds up to whole weeks: 10 days gives 10/7 = 1 plus 1 for the partial week, 2 pages.
        int rtn = numDays / 7;
        if (numDays % 7 != 0) { // include extra if partial week
            rtn += 1;
        }
        return rtn;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseWeekView baseWeek = (BaseWeekView) LayoutInflater.from(context).inflate(R.layout.view_schedule_week_base, container, false);
        baseWeek.setListener(this);
        // Newly created pages pick up the current selection.
        baseWeek.setDate(getFirstDateOfWeek(position), enabledDates, selectedDate);
        container.addView(baseWeek);
        // Tracked so selectDate can update every page currently attached.
        baseWeekViews.add(baseWeek);
        return baseWeek;
    }

    /**
     * @param weekOffset The number of weeks from the first date for which to return the date.
     * @return The first date for the week that is weekOffset weeks from the first date
     * of the schedule (not the first day of month necessarily).
     */
    public Calendar getFirstDateOfWeek(int weekOffset) {
        Calendar rtnDate = (Calendar) firstDate.clone();
        // Page n starts 7n days after firstDate, whatever the weekday.
        rtnDate.add(Calendar.DAY_OF_MONTH, 7 * weekOffset);
        return rtnDate;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        baseWeekViews.remove(object);
    }

    private void selectDate(Calendar date, boolean notify) {
        selectedDate = date;
        for (BaseWeekView weekView : baseWeekViews) {
            weekView.setSelectedDate(selectedDate);
        }
        if (listener != null && notify) {
            listener.onDateSelected(date);
        }
    }

    public void setSelectedDate(Calendar date, boolean notify) {
        selectDate(date, notify);
    }

    public Calendar findNearestEnabledDate(Calendar someDate) {
        Calendar enabledDate;
        // Dates at or before the first enabled date clamp to it; those at or after the last clamp
        // to the last.
        if (someDate.getTimeInMillis() <= enabledDates.get(0).getTimeInMillis()) {

            // someDate is before the event first day. Return event first day.
            enabledDate = enabledDates.get(0);

        } else if (someDate.getTimeInMillis() >= enabledDates.get(enabledDates.size()-1).getTimeInMillis()) {

            // someDate is after the event last day. Return event last day.
            enabledDate = enabledDates.get(enabledDates.size()-1);

        } else {

            // someDate is inside the event range

            long difference = Long.MAX_VALUE;   // Set to the highest value for comparison
            enabledDate = enabledDates.get(enabledDates.size()-1);    // Set to the end of the event to make sure there is some Calendar set

            // Inside the range this picks the nearest enabled date on or after someDate, never an
            // earlier one. With "<=", the last qualifying date in list order wins a tie.
            for (Calendar currentDate : enabledDates) {

                // Find difference between currentDate and someDate. If negative, this value can be skipped since non-actionable days are negative
                long currentDifference = currentDate.getTimeInMillis() - someDate.getTimeInMillis();
                // if the difference is non-negative, its an actionable day, and the minimum value closer to 0 is the closest day to someDate
                if (currentDifference >= 0 && currentDifference <= difference) {
                    difference = currentDifference;
                    enabledDate = currentDate;
                }
            }
        }

        return enabledDate;
    }

    /**
     * @param date Any date that exists in the schedule.
     * @return the index of the week in which the given date falls (e.g., 1st week of schedule = index 0)
     */
    public int getPositionForDate(Calendar date) {
        int daysFromStart = DateUtil.getDateRange(firstDate, date);
        // The -1 suggests getDateRange counts firstDate itself as day 1. With that count, days 1
        // to 7 map to week 0 and day 8 to week 1.
        int weekIndex = (daysFromStart-1)/7;
        // Clamped to valid pages so out-of-range dates land on the first or last week.
        int rtn = Math.min(getCount()-1, weekIndex);
        rtn = Math.max(0, rtn);
        return rtn;
    }

    @Override
    public void onDateSelected(Calendar date) {
        // A tap inside a week view selects the date on all pages and always notifies the listener.
        selectDate(date, true);
    }

    public interface Listener {
        void onDateSelected(Calendar date);
    }

}
