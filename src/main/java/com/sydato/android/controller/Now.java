/*
 * Drives the schedule's jump to the present with event-bus messages and one static field.
 * Subscribers handle the date messages; showNowTime records the date before posting, and pages
 * check isNowTimePending for their own date before scrolling, then call onNowTimeShown. The
 * implicit request goes through a main-thread Handler, with the context as token, so it can be
 * withdrawn.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.joda.time.LocalDate;

import de.greenrobot.event.EventBus;

/**
 * The schedule's "now" jump, in two steps over the event bus: first the page of today's date
 * (ShowNowDateExplicit from the Now button, ShowNowDateImplicit when a schedule opens), then the
 * row of the current time on that date's page (ShowNowTime), which stays pending until a page
 * has shown it.
 */
public class Now {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Only one date is pending at a time; a new showNowTime replaces it, and null means nothing is
     * pending.
     */
    private static LocalDate pendingNowTime;

    /** The Now button: tells the user if the event has not begun or is over. */
    public static class ShowNowDateExplicit {
    }

    /** Opening a schedule: moves to today quietly, only while the event is happening. */
    public static class ShowNowDateImplicit {
    }

    /** Asks the page of the pending date to scroll to the current time. */
    public static class ShowNowTime {
    }

    /** It is earlier than the first day of the event. */
    public static class BeforeEventException extends RuntimeException {
    }

    /** The last day of the event is over. */
    public static class AfterEventException extends RuntimeException {
    }

    public static void showNowDate() {
        EventBus.getDefault().post(new ShowNowDateExplicit());
    }

    /**
     * Posted once the current main-thread work (laying out the schedule) is done; the request is
     * kept under context, so clearShowNowDateImplicit(context) can withdraw it before then.
     */
    public static void showNowDateImplicit(Context context) {
        // Posting at the current uptime runs it as soon as the queue reaches it, after messages
        // already queued.
        MAIN.postAtTime(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ShowNowDateImplicit());
            }
        }, context, SystemClock.uptimeMillis());
    }

    public static void clearShowNowDateImplicit(Context context) {
        // Removes everything posted with this context as token, not only the implicit-date
        // request.
        MAIN.removeCallbacksAndMessages(context);
    }

    public static void showNowTime(LocalDate date) {
        pendingNowTime = date;
        EventBus.getDefault().post(new ShowNowTime());
    }

    public static boolean isNowTimePending(LocalDate date) {
        // Null never matches, so a page without a date is never asked to scroll.
        return date != null && date.equals(pendingNowTime);
    }

    public static void onNowTimeShown() {
        pendingNowTime = null;
    }
}
