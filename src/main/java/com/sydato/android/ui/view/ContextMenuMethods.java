/*
 * Builds a reminder context menu whose lead-time choices depend on how far away an event starts,
 * and turns a chosen menu item back into a reminder length in minutes. The two object overloads
 * work out the seconds until the start and hand them to the long overload, which adds the items.
 * getAlertValue decodes the same item id constants, so the ids added to the menu and the cases in
 * its switch must stay in step.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.model.MyScheduleData;

import java.util.Calendar;

public class ContextMenuMethods {
    protected static final int CONTEXT_MENU_TEN = 0;
    protected static final int CONTEXT_MENU_FIFTEEN = 1;
    protected static final int CONTEXT_MENU_THIRTY = 2;
    protected static final int CONTEXT_MENU_SIXTY = 3;
    protected static final int CONTEXT_MENU_DAY = 4;
    protected static final int CONTEXT_MENU_DAYS = 5;
    protected static final int CONTEXT_MENU_WEEK = 6;
    protected static final int CONTEXT_MENU_WEEKS = 7;
    protected static final int CONTEXT_MENU_NONE = 8;
    protected static final int CONTEXT_MENU_CANCEL = 9;

    public static void addContextMenuItems(Context context, ContextMenu contextMenu, MyScheduleData myScheduleData) {
        // With no positions there is no start date to measure from, so only a cancel item is
        // added, with no header and no "none" item.
        if (myScheduleData.getPositions().size() > 0) {
            Calendar todaysDate = Calendar.getInstance();
            // The millisecond difference divided by 1000 gives seconds; a start date already in
            // the past gives a negative value, which lands in the shortest tier.
            long dateSeconds_delta = (myScheduleData.getStartDate(0).getTime() - todaysDate.getTime().getTime())/1000;
            addContextMenuItems(context, contextMenu, dateSeconds_delta);
        } else {
            contextMenu.add(0, CONTEXT_MENU_CANCEL, 0, context.getString(R.string.CANCEL));
        }
    }

    public static void addContextMenuItems(Context context, ContextMenu contextMenu, GuideEvent event) {
        Calendar todaysDate = Calendar.getInstance();
        // The interval start is taken in epoch milliseconds, so after dividing by 1000 the delta
        // is in seconds, like the schedule overload's.
        long timeDelta = (event.getInterval().getStart().getMillis() - todaysDate.getTime().getTime())/1000;
        addContextMenuItems(context, contextMenu, timeDelta);
    }

    /**
     * timeDelta is in seconds. Up to 86400 (one day) offers 10, 15 and 30 minutes and 1 hour. Up
     * to 604800 (seven days) also adds one day, and up to 1209600 (fourteen days) adds one week.
     * Anything further drops the minute choices and offers 1 hour, 1 day, 1 week and 2 weeks. For
     * example, an event three days away gives 259200, so it gets the second tier. Every tier
     * starts with the header and the "none" item and ends with cancel.
     */
    public static void addContextMenuItems(Context context, ContextMenu contextMenu, long timeDelta) {
        Resources res = context.getResources();
        contextMenu.setHeaderTitle(context.getString(R.string.EVENT_MAKE_REMINDER_TITLE));
        contextMenu.add(0, CONTEXT_MENU_NONE, 0, context.getString(R.string.EVENT_REMINDER_NONE));

        //before a day drop
        if (timeDelta <= 86400) {
            // The count is passed twice: once to pick the plural form and once as the format
            // argument in the label.
            contextMenu.add(0, CONTEXT_MENU_TEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 10, 10));
            contextMenu.add(0, CONTEXT_MENU_FIFTEEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 15, 15));
            contextMenu.add(0, CONTEXT_MENU_THIRTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 30, 30));
            contextMenu.add(0, CONTEXT_MENU_SIXTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_HOURS, 1, 1));

        //before a week drop
        } else if (timeDelta <= 604800) {
            contextMenu.add(0, CONTEXT_MENU_TEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 10, 10));
            contextMenu.add(0, CONTEXT_MENU_FIFTEEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 15, 15));
            contextMenu.add(0, CONTEXT_MENU_THIRTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 30, 30));
            contextMenu.add(0, CONTEXT_MENU_SIXTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_HOURS, 1, 1));
            contextMenu.add(0, CONTEXT_MENU_DAY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_DAYS, 1, 1));

        //before 2 week drop
        } else if (timeDelta <= 1209600) {
            contextMenu.add(0, CONTEXT_MENU_TEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 10, 10));
            contextMenu.add(0, CONTEXT_MENU_FIFTEEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 15, 15));
            contextMenu.add(0, CONTEXT_MENU_THIRTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 30, 30));
            contextMenu.add(0, CONTEXT_MENU_SIXTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_HOURS, 1, 1));
            contextMenu.add(0, CONTEXT_MENU_DAY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_DAYS, 1, 1));
            contextMenu.add(0, CONTEXT_MENU_WEEK, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, 1, 1));
        //greater then 2 week drop
        } else {
            // Beyond two weeks, lead times under an hour are no longer offered.
            contextMenu.add(0, CONTEXT_MENU_SIXTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_HOURS, 1, 1));
            contextMenu.add(0, CONTEXT_MENU_DAY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_DAYS, 1, 1));
            contextMenu.add(0, CONTEXT_MENU_WEEK, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, 1, 1));
            // The week plural with quantity 2 gives the two-week label that goes with
            // CONTEXT_MENU_WEEKS.
            contextMenu.add(0, CONTEXT_MENU_WEEKS, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, 2, 2));
        }

        contextMenu.add(0, CONTEXT_MENU_CANCEL, 0, context.getString(R.string.CANCEL));
    }

    /**
     * Returns minutes before the start. For example, CONTEXT_MENU_WEEK gives 60 * 24 * 7 = 10080.
     * NONE gives 0 and CANCEL gives -1. An id that matches no case keeps the initial 0, so it
     * looks the same as choosing no reminder.
     */
    public static int getAlertValue(MenuItem anItem) {
        int val = 0;

        switch (anItem.getItemId()) {
            case CONTEXT_MENU_TEN:
                val = 10;
                break;
            case CONTEXT_MENU_FIFTEEN:
                val = 15;
                break;
            case CONTEXT_MENU_THIRTY:
                val = 30;
                break;
            case CONTEXT_MENU_SIXTY:
                val = 60;
                break;
            case CONTEXT_MENU_DAY:
                val = 60 * 24;
                break;
            case CONTEXT_MENU_DAYS:
                val = 60 * 24 * 2;
                break;
            case CONTEXT_MENU_WEEK:
                val = 60 * 24 * 7;
                break;
            case CONTEXT_MENU_WEEKS:
                val = 60 * 24 * 7 * 2;
                break;
            case CONTEXT_MENU_NONE:
                val = 0;
                break;
            case CONTEXT_MENU_CANCEL:
                // -1 lets callers tell a cancelled menu apart from the 0 that means no reminder.
                val = -1;
                break;
        }

        return val;
    }
}
