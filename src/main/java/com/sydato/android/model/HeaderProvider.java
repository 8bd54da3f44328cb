/*
 * Supplies the header label and sort key for a schedule event, chosen by where the event falls
 * within a multi-day span. The factory picks a subclass for each day position. Time produces a
 * time-of-day header, AllDay produces a fixed all-day label, and Ending produces a fixed ending
 * label.
 */
package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public abstract class HeaderProvider implements DisplayProvider<Header> {

    public static class Factory extends DisplayProviderFactory<HeaderProvider> {

        private final Context context;

        public Factory(LocalDate currentDate, int firstHour, Context context) {
            super(currentDate, firstHour);
            this.context = context;
        }

        @Override
        public HeaderProvider getStandard(GuideEventCursor guideEventCursor) {
            return guideEventCursor.getAllDay() ? new AllDay(context) : new Time(context);
        }

        @Override
        public HeaderProvider getFirstDay(GuideEventCursor guideEventCursor) {
            return guideEventCursor.getAllDay() ? new AllDay(context) : new Time(context);
        }

        /**
         * Every day inside a multi-day event is shown as all-day, whatever the event's own all-day
         * flag says.
         */
        @Override
        public HeaderProvider getMiddleDay(GuideEventCursor guideEventCursor) {
            return new AllDay(context);
        }

        @Override
        public HeaderProvider getEndDay(GuideEventCursor guideEventCursor) {
            // On the last day of a timed event, the header says the event is ending rather than
            // giving its start time.
            return guideEventCursor.getAllDay() ? new AllDay(context) : new Ending(context);
        }

    }

    public static class Time extends HeaderProvider {

        private Context context;

        public Time(Context context) {
            this.context = context;
        }

        @Override
        public Header get(LocalDateTime startTime, LocalDateTime endTime, LocalDate referenceDate, DateTimeZone timeZone) {
            // The local wall-clock start is read as if it were UTC, so the timeZone argument is
            // not used. For example, 09:00 becomes the millis for 09:00 UTC, which keeps headers
            // ordered by wall-clock time.
            long epoch = startTime.toDateTime(DateTimeZone.UTC).getMillis();
            String text = ScheduleUtil.getDateTimeString(context, startTime, referenceDate);
            return new Header(epoch, text);
        }

    }

    public static class AllDay extends HeaderProvider {

        private final Context context;

        public AllDay(Context context) {
            this.context = context;
        }

        @Override
        public Header get(LocalDateTime startTime, LocalDateTime endTime, LocalDate referenceDate, DateTimeZone timeZone) {
            // Uses a fixed key instead of one derived from the event time, so every all-day event
            // shares one header.
            return new Header(-2L, context.getString(R.string.ALL_DAY_EVENT));
        }

    }

    public static class Ending extends HeaderProvider {

        private Context context;

        public Ending(Context context) {
            this.context = context;
        }

        @Override
        public Header get(LocalDateTime startTime, LocalDateTime endTime, LocalDate referenceDate, DateTimeZone timeZone) {
            // Uses a fixed key that differs from the all-day key, so all ending events group under
            // a single ending header.
            return new Header(-1L, context.getString(R.string.SCHEDULE_ENDING));
        }

    }

}
