/*
 * Subclasses supply four variants, and get runs the ScheduleUtil tests in a fixed order, returning
 * the variant of the first test that holds.
 */
package com.sydato.android.model;

import com.sydato.android.util.ScheduleUtil;

import org.joda.time.LocalDate;

/**
 * Picks the provider for an event by where currentDate falls in it: an event within one schedule
 * day (ScheduleUtil.isStandardEvent) gets the standard provider; a longer one the first-, end- or
 * middle-day provider. Days start hourOffset hours after midnight.
 */
public abstract class DisplayProviderFactory<T> {

    /**
     * The schedule day being rendered; it is checked against the event's span to choose the
     * first-, end- or middle-day variant.
     */
    protected final LocalDate currentDate;
    /**
     * With hourOffset 4, a schedule day runs from 04:00 to 04:00 the next day, so the ScheduleUtil
     * tests count an event ending at 02:00 as part of the previous day.
     */
    protected final int hourOffset;

    public DisplayProviderFactory(LocalDate currentDate, int hourOffset) {
        this.currentDate = currentDate;
        this.hourOffset = hourOffset;
    }

    /**
     * Order matters here. The standard test runs first, so an event within one schedule day never
     * reaches the first-day case. A multi-day event that is neither first nor end day on
     * currentDate falls through to the middle-day variant.
     */
    public T get(GuideEventCursor eventCursor) {
        if (ScheduleUtil.isStandardEvent(eventCursor, hourOffset)) {
            return getStandard(eventCursor);
        } else if (ScheduleUtil.isFirstDay(currentDate, hourOffset, eventCursor)) {
            return getFirstDay(eventCursor);
        } else if (ScheduleUtil.isEndDay(currentDate, hourOffset, eventCursor)) {
            return getEndDay(eventCursor);
        }
        return getMiddleDay(eventCursor);
    }

    protected abstract T getStandard(GuideEventCursor eventCursor);

    protected abstract T getFirstDay(GuideEventCursor eventCursor);

    protected abstract T getMiddleDay(GuideEventCursor eventCursor);

    protected abstract T getEndDay(GuideEventCursor eventCursor);
}
