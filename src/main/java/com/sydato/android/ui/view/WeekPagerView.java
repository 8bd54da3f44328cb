/*
 * ViewPager whose adapter is rebuilt by setDates. The adapter's date selection is passed through a
 * fixed internal listener to the current Listener, which is also registered for page changes.
 * setSelectedDate snaps to an enabled date, selects it in the adapter and pages to its week.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.sydato.android.ui.adapter.WeekPagerAdapter;

import java.util.Calendar;
import java.util.List;

/**
 * Pager of schedule weeks. Selecting a date snaps it to the nearest enabled day and shows its
 * week.
 */
public class WeekPagerView extends ViewPager {

    public interface Listener extends ViewPager.OnPageChangeListener {
        void onDateSelected(Calendar date);
    }

    private WeekPagerAdapter adapter;
    private Listener listener;

    /**
     * Created once and handed to each new adapter, so replacing the Listener later needs no new
     * adapter.
     */
    private final WeekPagerAdapter.Listener adapterListener = new WeekPagerAdapter.Listener() {
        @Override
        public void onDateSelected(Calendar date) {
            if (listener != null) {
                listener.onDateSelected(date);
            }
        }
    };

    public WeekPagerView(Context context) {
        super(context);
    }

    public WeekPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        // The old listener is removed first, so page changes never reach two listeners.
        if (this.listener != null) {
            removeOnPageChangeListener(this.listener);
        }
        this.listener = listener;
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    public void setDates(Calendar firstDate, List<Calendar> enabledDates) {
        adapter = new WeekPagerAdapter(getContext(), firstDate, enabledDates, adapterListener);
        setAdapter(adapter);
    }

    public void setSelectedDate(Calendar date, boolean notify) {
        // Ignored until setDates has created an adapter.
        if (adapter == null) {
            return;
        }
        Calendar enabledDate = adapter.findNearestEnabledDate(date);
        adapter.setSelectedDate(enabledDate, notify);
        setCurrentItem(adapter.getPositionForDate(enabledDate));
    }

    public Calendar getFirstDateOfWeek(int position) {
        // Needs setDates to have run first, since adapter is null before that.
        return adapter.getFirstDateOfWeek(position);
    }
}
