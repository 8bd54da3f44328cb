/*
 * Drives the schedule screen: a ViewPager with one page per date that has events, a week strip for
 * picking a date, and an empty view with an add button. Dates come from a DatesWithEventsQuery
 * built from the tracks in the fragment arguments. The query runs against all guide events or only
 * the user's attending items. refreshQuery rebuilds the query, and refreshDates reruns it and
 * pushes the list to the pager adapter and the week strip. Week-strip picks and "now" events move
 * the pager, and setDate records the last viewed date for each guide.
 */
package com.sydato.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ScheduleContainerFragment;
import com.sydato.android.controller.Now;
import com.sydato.android.controller.SchedulePagerListener;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.network.DatesWithEventsQuery;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.ui.adapter.SchedulePagerAdapter;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;

public class ScheduleContainerFragmentView implements WeekContainerView.Listener {

    private final DaoSession guideSession;
    private final com.sydato.android.DaoSession guidebookSession;
    private final DateTimeZone timeZone;
    private final String scheduleGbUrl;
    private final Activity activity;
    private final ScheduleContainerFragment fragment;
    private final Guide guide;
    private final ViewPager viewPager;
    private final WeekContainerView weekContainerView;
    public final View emptyView;

    /**
     * Static, so all instances share it; it holds the application context set by the latest
     * constructor.
     */
    private static Context context;

    private SchedulePagerAdapter adapter;
    /**
     * Null until refreshDates runs; getDateFromPagePosition and showNow both read it.
     */
    private List<LocalDate> dates;
    /**
     * Static format flags built in setUpDateFlags and shared by all instances.
     */
    private static int flags;
    private DatesWithEventsQuery query;

    /**
     * When the arguments enable the my-schedule toggle, a tap flips the fragment's schedule mode;
     * otherwise it opens the guide's schedule URL.
     */
    private final View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ScheduleUtil.enableMyScheduleToggle(fragment.getArguments())) {
                fragment.toggleSchedule();
            } else {
                UriLauncher.launch(scheduleGbUrl, activity);
            }
        }
    };

    @Override
    public void onDateSelected(Calendar calendar) {
        // Uses the UTC chronology to match the GMT calendars given to the week strip, so the
        // chosen day does not shift with the device time zone.
        final LocalDate localDate = new LocalDate(calendar.getTimeInMillis(), ISOChronology.getInstanceUTC());
        setDate(localDate);
    }

    /**
     * Order matters here: the adapter is created before the pager that uses it, and the query is
     * built before any refreshDates call. Dates are not loaded yet; a later refreshDates fills
     * them in.
     */
    public ScheduleContainerFragmentView(View view, ScheduleContainerFragment fragment, final AppCompatActivity activity) {

        this.fragment = fragment;
        guide = fragment.getGuide();
        guideSession = guide.getDatabase(activity).getSession();
        guidebookSession = new GuidebookDatabase(activity).newAppSession();
        timeZone = guide.getSummary().dateTimeZone;
        adapter = new SchedulePagerAdapter(fragment);
        viewPager = initViewPager(view, adapter, fragment);
        emptyView = view.findViewById(R.id.empty);
        scheduleGbUrl = guide.getSummary().gbUrlSchedule;
        this.activity = activity;
        query = initQuery(fragment.getArguments());
        context = activity.getApplicationContext();

        weekContainerView = (WeekContainerView) view.findViewById(R.id.weekContainerView);

        weekContainerView.setWeekViewListener(this);

        setUpDateFlags();

        initAddButton(view);
    }

    /**
     * Explicit "now" request: moves to today's page, or shows a toast when the event has ended or
     * not yet started.
     */
    public void onEventMainThread(Now.ShowNowDateExplicit event) {
        showNowOrToast();
    }

    /**
     * Implicit "now" request: makes the same move, but silently ignores the out-of-range cases.
     */
    public void onEventMainThread(Now.ShowNowDateImplicit event) {
        showNowNothing();
    }

    public void setDate(LocalDate date) {
        // A date not in the adapter falls back to the first page, and the date is still saved as
        // last viewed.
        int position = adapter.indexOf(date);
        if (position < 0) {
            position = 0;
        }
        viewPager.setCurrentItem(position);
        ScheduleUtil.setLastViewedDate(context, date, guide.getGuideId());
    }

    public void setWeekViewSelectedDate(LocalDate date) {
        if (date != null) {
            weekContainerView.setSelectedDate(DateUtil.localDateToGMTCalendar(date), false);
        }
    }

    public LocalDate getDateFromPagePosition(int position) {
        // Returns null when dates are not loaded, are empty, or the position is past the end; for
        // example, position 3 with three dates gives null.
        return dates != null && !dates.isEmpty() && dates.size() > position ? dates.get(position) : null;
    }

    public void refreshQuery() {
        query = initQuery(fragment.getArguments());
    }

    /**
     * Uses the current query, so call refreshQuery first when the track or attending arguments
     * change. The adapter gets the dates before the week-strip selection is read from the pager's
     * current page. The empty view is decided last, from the adapter count.
     */
    public void refreshDates() {
        dates = initDates(guideSession, guidebookSession, fragment.getArguments());
        adapter.setDates(dates);

        weekContainerView.setDates(DateUtil.localDatesToGMTCalendars(dates));
        setWeekViewSelectedDate(getDateFromPagePosition(viewPager.getCurrentItem()));
        refreshEmptyView();
    }

    /**
     * The new adapter has no dates until refreshDates runs again.
     */
    public void refreshViewPagerAdapter(ScheduleContainerFragment fragment) {
        adapter = new SchedulePagerAdapter(fragment);
        viewPager.setAdapter(adapter);
    }

    public boolean isEventHappening() {
        return ScheduleUtil.isEventHappening(dates, timeZone);
    }

    private void setUpDateFlags() {
        // Base format: abbreviated weekday, month and date.
        flags = DateUtils.FORMAT_SHOW_WEEKDAY |
                DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_ABBREV_WEEKDAY |
                DateUtils.FORMAT_ABBREV_MONTH |
                DateUtils.FORMAT_ABBREV_ALL;

        // Adds the year only when the guide has an end date whose year differs from the start
        // year; with no start date, the current time serves as the start. For example, a guide
        // that runs from late December into January shows the year.
        if (guide.getSummary().hasEndDate()) {
            Calendar startCal = new GregorianCalendar();

            if (guide.getSummary().hasStartDate()) {
                startCal.setTime(guide.getSummary().startDate);
            }

            Calendar endCal = new GregorianCalendar();
            endCal.setTime(guide.getSummary().endDate);
            if (startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR)) {
                flags = flags | DateUtils.FORMAT_SHOW_YEAR;
            }
        }
    }

    private void refreshEmptyView() {
        if (adapter.getCount() == 0) {
            viewPager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showNowOrToast() {

        try {
            showNow();
        } catch (Now.AfterEventException e) {
            Toast.makeText(activity, R.string.NOW_AFTER_EVENT, Toast.LENGTH_LONG).show();
        } catch (Now.BeforeEventException e) {
            Toast.makeText(activity, R.string.NOW_BEFORE_EVENT, Toast.LENGTH_LONG).show();
        }
    }

    private void showNowNothing() {
        try {
            showNow();
        } catch (Now.AfterEventException | Now.BeforeEventException e) {
            // nothing on implicit call
        }
    }

    private void showNow() {
        // This lookup or the following call may throw the before/after exceptions that the callers
        // catch; dates must already be loaded.
        int nowPosition = ScheduleUtil.getNowPosition(dates, timeZone);
        viewPager.setCurrentItem(nowPosition);
        Now.showNowTime(dates.get(nowPosition));
    }

    private void initAddButton(View view) {

        View emptyView = view.findViewById(R.id.empty);
        View addButton = emptyView.findViewById(R.id.add);

        // The add button is hidden when the guide has no schedule URL, though its listener is
        // still set.
        addButton.setVisibility(scheduleGbUrl == null ? View.GONE : View.VISIBLE);
        addButton.setOnClickListener(addListener);
    }

    private ViewPager initViewPager(View view, PagerAdapter pagerAdapter, ScheduleContainerFragment fragment) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setPageMargin(view.getContext().getResources().getDimensionPixelOffset(R.dimen.view_pager_fragment_margin));
        viewPager.setPageMarginDrawable(R.drawable.list_margin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new SchedulePagerListener(fragment));
        return viewPager;
    }

    private List<LocalDate> initDates(DaoSession guideSession, com.sydato.android.DaoSession guidebookSession, Bundle arguments) {
        Set<LocalDate> dates = executeQuery(query, guideSession, guidebookSession, arguments);
        // Copies the query's set into a list in the set's iteration order, which becomes the page
        // order.
        return new ArrayList<>(dates);
    }

    private DatesWithEventsQuery initQuery(Bundle arguments) {
        // The tracks are read from the arguments at build time, so changed arguments need a new
        // query.
        long[] trackIds = ScheduleUtil.getTracks(arguments);
        return new DatesWithEventsQuery(4, trackIds);
    }

    private Set<LocalDate> executeQuery(DatesWithEventsQuery query, DaoSession session, com.sydato.android.DaoSession myScheduleSession, Bundle args) {
        // Attending mode limits the dates to events in the user's schedule for this guide;
        // otherwise every guide event counts.
        return ScheduleUtil.isAttending(args) ? query.getAttending(session.getGuideEventDao(), myScheduleSession.getMyScheduleItemDao(), guide.getGuideId())
                : query.getAll(session.getGuideEventDao());
    }
}
