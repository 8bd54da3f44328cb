/*
 * Feeds a ViewPager inside the schedule container. setDates replaces the list of days, getItem
 * builds a new page fragment for a position, and indexOf maps a day back to its page position.
 */
package com.sydato.android.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sydato.android.app.fragment.ScheduleContainerFragment;
import com.sydato.android.app.fragment.ScheduleFragment;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * One ScheduleFragment page per schedule day. Each page gets the container's arguments plus its
 * "date".
 */
public class SchedulePagerAdapter extends FragmentStatePagerAdapter {

    private final ScheduleContainerFragment fragment;
    private final List<LocalDate> dates = new ArrayList<>();

    public SchedulePagerAdapter(ScheduleContainerFragment fragment) {
        // The child fragment manager ties the pages' lifecycle to the container fragment.
        super(fragment.getChildFragmentManager());
        this.fragment = fragment;
    }

    public void setDates(List<LocalDate> dates) {
        this.dates.clear();
        if (dates != null) {
            this.dates.addAll(dates);
        }
        notifyDataSetChanged();
    }

    /**
     * Matches days by LocalDate equality and returns -1 when the day is not among the dates.
     */
    public int indexOf(LocalDate date) {
        return dates.indexOf(date);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();
        if (fragment.getArguments() != null) {
            // The arguments are copied when a page is built, so later changes to the container's
            // arguments reach only pages built afterwards.
            arguments.putAll(fragment.getArguments());
        }
        // The date goes in after putAll, so it overrides any "date" the container's arguments
        // carry.
        arguments.putSerializable("date", dates.get(position));
        ScheduleFragment page = new ScheduleFragment();
        page.setArguments(arguments);
        return page;
    }

    /**
     * Pages are rebuilt whenever the dates change, since a position may now stand for another day.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return dates.size();
    }
}
