/*
 * Supplies the start-time label of a schedule row, chosen by how the event falls on the shown
 * date. Time formats the start through ScheduleUtil with the hour offset, AllDay returns the fixed
 * all-day text, and Ending says whether the event ends today or tomorrow. Factory maps the four
 * day kinds to these providers.
 */
package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public abstract class StartTimeStringProvider implements DisplayProvider<String> {
    public static class Time extends StartTimeStringProvider {
        private Context context;
        private int hourOffset;

        public Time(Context context, int hourOffset) {
            this.context = context;
            this.hourOffset = hourOffset;
        }

        /**
         * Reads only the start time; the end time and time zone are ignored.
         */
        @Override
        public String get(
                LocalDateTime eventStartTime,
                LocalDateTime eventEndTime,
                LocalDate currentDate,
                DateTimeZone timeZone)
        {
            return ScheduleUtil.getDateTimeString(context, eventStartTime, currentDate, hourOffset);
        }
    }

    public static class AllDay extends StartTimeStringProvider {
        private final Context context;
        public AllDay(Context context) {
            this.context = context;
        }

        @Override
        public String get(
                LocalDateTime eventStartTime,
                LocalDateTime eventEndTime,
                LocalDate currentDate,
                DateTimeZone timeZone)
        {
            return context.getString(R.string.ALL_DAY_EVENT);
        }
    }

    public static class Ending extends StartTimeStringProvider {
        private Context context;

        public Ending(Context context) {
            this.context = context;
        }

        @Override
        public String get(
                LocalDateTime eventStartTime,
                LocalDateTime eventEndTime,
                LocalDate currentDate,
                DateTimeZone timeZone)
        {
            // Only an end date equal to currentDate gives the ending-today text; an end on the
            // next date, or any other date, gives the ending-tomorrow text.
            return eventEndTime.toLocalDate().equals(currentDate) ?
                    context.getString(R.string.EVENT_ENDING_TODAY) :
                    context.getString(R.string.EVENT_ENDING_TOMORROW);
        }
    }

    public static class Factory extends DisplayProviderFactory<StartTimeStringProvider> {
        private final Context context;

        public Factory(LocalDate currentDate, int hourOffset, Context context) {
            super(currentDate, hourOffset);
            this.context = context;
        }

        /**
         * A standard or first day shows the all-day text for events flagged all-day and the
         * formatted start time otherwise.
         */
        @Override
        public StartTimeStringProvider getStandard(GuideEventCursor eventCursor) {
            return  eventCursor.getAllDay() ?
                    new AllDay(context) :
                    new Time(context, hourOffset);
        }

        @Override
        public StartTimeStringProvider getFirstDay(GuideEventCursor eventCursor) {
            return eventCursor.getAllDay() ?
                    new AllDay(context) :
                    new Time(context, hourOffset);
        }

        /**
         * A middle day of a multi-day event always shows the all-day text, whatever the event's
         * all-day flag.
         */
        @Override
        public StartTimeStringProvider getMiddleDay(GuideEventCursor eventCursor) {
            return new AllDay(context);
        }

        /**
         * On the end day a timed event shows an ending label instead of its start time.
         */
        @Override
        public StartTimeStringProvider getEndDay(GuideEventCursor eventCursor) {
            return eventCursor.getAllDay() ?
                    new AllDay(context) :
                    new Ending(context);
        }
    }
}
