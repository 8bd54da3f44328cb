/*
 * Fills the date box for an all-day session from a single LocalDate, using the shared formatters.
 */
package com.sydato.android.app.activity.guide.details.session.datetime;

import org.joda.time.LocalDate;

/** An all-day session: weekday and date, no times. */
public class AllDay extends ViewModel {
    private final LocalDate date;

    public AllDay(LocalDate date) {
        this.date = date;
    }

    @Override
    public String getBoldLeft() {
        return weekday(date);
    }

    @Override
    public String getLeft() {
        return date(date);
    }

    @Override
    public String getBoldRight() {
        // The right side and the divider are off, so only the left column shows.
        return null;
    }

    @Override
    public String getRight() {
        return null;
    }

    @Override
    public boolean getShowDivider() {
        return false;
    }
}
