/*
 * Base of the date box models: the four slot getters and the divider flag, plus helpers that
 * format dates and times with shared Joda-Time formatters.
 */
package com.sydato.android.app.activity.guide.details.session.datetime;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The four text slots of the session date box: a bold and a plain line on each side of an
 * optional divider. Null slots are hidden.
 */
public abstract class ViewModel {
    /**
     * Joda-Time formatters are immutable and thread-safe, so one static instance serves every
     * subclass.
     */
    private static final DateTimeFormatter WEEKDAY = DateTimeFormat.forPattern("EEEE");
    /**
     * The medium date and short time styles follow the default locale when printing.
     */
    private static final DateTimeFormatter DATE = DateTimeFormat.mediumDate();
    private static final DateTimeFormatter TIME = DateTimeFormat.shortTime();

    public abstract String getBoldLeft();

    public abstract String getLeft();

    public abstract String getBoldRight();

    public abstract String getRight();

    public abstract boolean getShowDivider();

    protected static String weekday(LocalDate date) {
        return WEEKDAY.print(date);
    }

    protected static String date(LocalDate date) {
        return DATE.print(date);
    }

    protected static String time(LocalTime time) {
        return TIME.print(time);
    }
}
