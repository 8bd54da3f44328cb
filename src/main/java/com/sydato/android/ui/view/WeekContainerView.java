/*
 * Pairs a month label with a WeekPagerView of week pages, converting dates to GMT with their time
 * removed before passing them on. setDates picks the pager's first shown date. It either centers a
 * short range within one week or starts on the Sunday on or before the first enabled date. The
 * label follows the selected date or the first day of the page swiped to. Pager selections are
 * passed on to an optional Listener.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.DateUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class WeekContainerView extends RelativeLayout implements WeekPagerView.Listener {
    private TextView monthText;
    private WeekPagerView pagerView;
    private Listener weekViewListener;

    public WeekContainerView(Context context) {
        super(context);
    }

    public WeekContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so setDates and the selection methods need this
        // to have run first.
        monthText = (TextView) findViewById(R.id.monthText);
        pagerView = (WeekPagerView) findViewById(R.id.weekPagerView);
        pagerView.setListener(this);
    }

    public void setDates(List<Calendar> enabledDates) {
        // An empty list hides the whole view and leaves the pager and label unchanged.
        if (enabledDates.isEmpty()) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);

            // Times are stripped and dates moved to GMT before sorting, so comparisons and the
            // label's UTC formatting work on whole days.
            enabledDates = DateUtil.getTimeRemovedDates(enabledDates);
            enabledDates = DateUtil.getSameDatesInGMT(enabledDates);

            // Sorting matters because getFirstDate and the month label read index 0 as the
            // earliest date and the last index as the latest.
            Collections.sort(enabledDates);

            setMonthText(enabledDates.get(0));
            pagerView.setDates(getFirstDate(enabledDates), enabledDates);
        }
    }

    private Calendar getFirstDate(List<Calendar> enabledDates) {
        Calendar firstEnabled = enabledDates.get(0);
        Calendar lastEnabled = enabledDates.get(enabledDates.size() - 1);

        int offset;
        final int DAYS_IN_WEEK = 7;
        int dateRange = DateUtil.getDateRange(firstEnabled, lastEnabled);
        if(dateRange <= DAYS_IN_WEEK){
            // Integer division truncates toward zero. A range of 3 gives (3 - 7) / 2 = -2,
            // starting two days before the first enabled date so the dates sit near the middle of
            // the week.
            offset = (dateRange - DAYS_IN_WEEK) / 2;
        } else {
            // Steps back to the week's Sunday: a Wednesday has DAY_OF_WEEK 4, giving an offset of
            // -3.
            offset = (firstEnabled.get(Calendar.DAY_OF_WEEK) - 1) * -1;
        }

        Calendar firstDate = (Calendar) firstEnabled.clone();
        firstDate.add(Calendar.DAY_OF_YEAR, offset);
        return firstDate;
    }

    private String getMonthYearString(Calendar date){
        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        // Equal start and end times, no month day and the year shown give a month-and-year label,
        // formatted in UTC to match the GMT dates.
        return DateUtils.formatDateRange(getContext(), f, date.getTimeInMillis(), date.getTimeInMillis(), DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR, "UTC").toString();
    }

    private void setMonthText(Calendar date) {
        monthText.setText(getMonthYearString(date));
    }

    public void setWeekViewListener(Listener weekViewListener) {
        this.weekViewListener = weekViewListener;
    }

    @Override
    public void onDateSelected(Calendar date) {
        setMonthText(date);
        if(weekViewListener != null){
            weekViewListener.onDateSelected(date);
        }
    }

    public void setSelectedDate(Calendar date, boolean callListener) {
        Calendar sameDateInGMT = DateUtil.getSameDateInGMT(date);
        setMonthText(sameDateInGMT);
        pagerView.setSelectedDate(sameDateInGMT, callListener);
    }

    public void selectCurrentDate(boolean callListener) {
        Calendar gmtCal = DateUtil.getSameDateInGMT(Calendar.getInstance());
        setMonthText(gmtCal);
        pagerView.setSelectedDate(gmtCal, callListener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        setMonthText(pagerView.getFirstDateOfWeek(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    public interface Listener{
        void onDateSelected(Calendar date);
    }
}
