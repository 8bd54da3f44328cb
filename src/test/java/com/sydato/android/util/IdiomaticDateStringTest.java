/*
 * Checks how IdiomaticDateString labels a guide-local time. With the device in the guide's New
 * York zone, a time on the next day reads "Tomorrow". A device in Tokyo instead gets the weekday
 * and date, and the year too when the time is a year ahead. Each test changes both the JDK and the
 * Joda default zone, and tearDown puts the saved zone back into both.
 */
package com.sydato.android.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/** Schedule date labels: times stay in the guide's zone, "Tomorrow" only where the device agrees. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdiomaticDateStringTest {
    private static final DateTimeZone GUIDE_ZONE = DateTimeZone.forID("America/New_York");
    /**
     * Today is Tuesday 10 March 2026, so 11 March 2026 is a Wednesday and 11 March 2027 a
     * Thursday, as the expected labels say.
     */
    private final LocalDate today = new LocalDate(2026, 3, 10);
    private final LocalDateTime tomorrowMorning = new LocalDateTime(2026, 3, 11, 9, 30);
    private TimeZone savedZone;
    private Context context;

    @Before
    public void setUp() {
        // Saved before any test changes the zone, so tearDown can restore both defaults from it.
        savedZone = TimeZone.getDefault();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        // Joda keeps its own default zone apart from TimeZone's, so both are restored.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(savedZone));
    }

    @Test
    public void sayTomorrowWhenTheDeviceIsInTheGuideZone() {
        setDeviceZone("America/New_York");
        assertEquals("Tomorrow, 9:30 AM", label(tomorrowMorning));
    }

    @Test
    public void showTheGuideLocalDateAndTimeOnADeviceElsewhere() {
        setDeviceZone("Asia/Tokyo");
        // The time stays 9:30 AM in the guide's zone; only the word "Tomorrow" gives way to the
        // weekday and date.
        assertEquals("Wed, Mar 11, 9:30 AM", label(tomorrowMorning));
        assertEquals("Thu, Mar 11, 2027, 9:30 AM", label(tomorrowMorning.plusYears(1)));
    }

    private String label(LocalDateTime time) {
        IdiomaticDateString string = new IdiomaticDateString(context, time, today, GUIDE_ZONE, today,
                new ScheduleFormatDateTime(), 0);
        // ICU puts a narrow no-break space before AM/PM
        return string.getDateTimeStringWithWords().replace('\u202f', ' ');
    }

    private static void setDeviceZone(String id) {
        // Sets both defaults, since either one may be read by the code under test.
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        DateTimeZone.setDefault(DateTimeZone.forID(id));
    }
}
