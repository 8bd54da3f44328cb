/*
 * Formats an event time as a short label relative to the current date in the guide's time zone,
 * using the word for tomorrow where that is unambiguous. That word is used only when the device's
 * default zone equals the guide's zone and the user's today equals the guide's today. Otherwise
 * the injected FormatDateTime produces a formatted date, with the year only when it differs from
 * the current one.
 */
package com.sydato.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;

import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class IdiomaticDateString {

    private LocalDate currentDate;
    private LocalDateTime time;
    private Context context;
    private DateTimeZone timeZone;
    private LocalDate userCurrentDate;
    private FormatDateTime formatter;
    /**
     * Hours subtracted from the time before the date-time methods decide which day it belongs to.
     * For example, with 3, an event at 02:00 the day after currentDate counts as currentDate, so
     * only the time is shown.
     */
    private int hourOffset;

    public IdiomaticDateString(Context context, LocalDateTime time, LocalDate currentDate, DateTimeZone guideTimezone, LocalDate userDate, FormatDateTime formatter, int hourOffset) {
        this.context = context;
        this.time = time;
        this.currentDate = currentDate;
        this.timeZone = guideTimezone;
        this.userCurrentDate = userDate;
        this.formatter = formatter;
        this.hourOffset = hourOffset;
    }

    public String getDateTimeStringWithWords() {
        String dateString;
        if (DateTimeZone.getDefault().equals(timeZone) && needsDateString() && userCurrentDate.isEqual(currentDate) && Days.daysBetween(currentDate, time.minusHours(hourOffset).toLocalDate()).getDays() == 1) {
            dateString = context.getString(R.string.TOMORROW) + ", ";
            return dateString + formatter.formatDateString(context, time, 1);
        } else {
            return getDateTimeString();
        }
    }

    public String getDateStringWithWords() {
        // Uses the unshifted time and also requires the same year, so an event on the first day of
        // the next year gets the with-year date rather than the tomorrow word.
        if (DateTimeZone.getDefault().equals(timeZone) && userCurrentDate.isEqual(currentDate) && time.getYear() == currentDate.getYear() && Days.daysBetween(currentDate, time.toLocalDate()).getDays() == 1) {
            return context.getString(R.string.TOMORROW);
        } else {
            return getDateString();
        }
    }

    private boolean needsDateString() {
        return !time.minusHours(hourOffset).toLocalDate().isEqual(currentDate);
    }

    private String getDateTimeString() {
        String dateString;
        if (needsDateString()) {
            dateString = getDateString();
        } else {
            dateString = "";
        }
        // An empty date part returns the time alone; otherwise the result is the date, a comma and
        // the time.
        return (TextUtils.isEmpty(dateString)) ? formatter.formatDateString(context, time, 1) : dateString + ", " + formatter.formatDateString(context, time, 1);
    }

    private String getDateString() {
        int format;
        if (time.getYear() != currentDate.getYear()) {
            // abbreviated weekday, month and day, with year
            format = 98326;
        } else {
            // abbreviated weekday, month and day, without year
            format = 98330;
        }
        return formatter.formatDateString(context, time, format);
    }
}
