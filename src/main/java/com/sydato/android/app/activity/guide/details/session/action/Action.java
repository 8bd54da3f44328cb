/*
 * Carries out the footer tap against the user's schedule. run branches on the added flag. The add
 * path may show a conflict dialog, then askReminder either picks 0 for a past session or opens the
 * activity's context menu on the view. The menu choice comes back through onContextItemSelected,
 * and onUserFinishAdding then sets the alarm and refreshes the view.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.content.Intent;
import android.view.MenuItem;

import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.app.fragment.ScheduleConflictDialogFragment;
import com.sydato.android.app.fragment.YesNoDialogFragment;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.ui.view.ContextMenuMethods;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;

/**
 * What a tap on the session footer does: a session on the schedule is removed; otherwise a time
 * conflict is confirmed first, then the reminder is picked from a context menu (none for a past
 * session) and the session is added with it.
 */
public class Action {
    protected final SessionActionView view;
    protected final ObservableActivity activity;
    protected final SessionDetailsContext context;
    /**
     * Fixed at construction, so a later tap on the same instance repeats the same branch even
     * after the schedule has changed.
     */
    private final boolean added;

    /** Reminder minutes picked for the add; -1 when the pick was cancelled. */
    protected int alertValue;

    public Action(SessionActionView view, boolean added) {
        this.view = view;
        this.activity = view.activity;
        // The view's context must be a SessionDetailsContext, or this cast throws
        // ClassCastException.
        this.context = (SessionDetailsContext) view.getContext();
        this.added = added;
    }

    public void run() {
        if (added) {
            // Removal needs no confirmation; the view is refreshed at once so the footer shows the
            // new state.
            ScheduleUtil.removeSchedule(context, context.session, context.guide.getProductIdentifier());
            view.refresh();
        } else {
            List<GuideEvent> conflicts = ScheduleUtil.getMyScheduleConflict(context, context.session, context.guide);
            if (conflicts.isEmpty()) {
                askReminder();
            } else {
                showConflictDialog(conflicts);
            }
        }
    }

    public void onContextItemSelected(MenuItem item) {
        alertValue = ContextMenuMethods.getAlertValue(item);
        onUserFinishAdding();
    }

    /** Adds the session with the picked reminder unless the pick was cancelled. */
    protected void onUserFinishAdding() {
        if (alertValue != -1) {
            // Looks up the downloaded copy of the guide by its id narrowed to int, to read its
            // summary's time zone.
            Guide guide = GuideSet.get().getDownloadedWithId(context.guide.getId().intValue());
            // the alarm reads the session's interval, resolved in the guide's zone
            context.session.setDates(guide.getSummary().dateTimeZone);
            // Reached with 0 for a session that has begun, as askReminder sets, and with the
            // menu's value otherwise.
            ScheduleUtil.setAlarm(alertValue, context.session, new GuideGuideProvider(guide), context);
            view.refresh();
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void askReminder() {
        // getMyScheduleConflict has set the session's dates in the guide's zone.
        if (context.session.getInterval().getStart().isBeforeNow()) {
            // A session that has already begun is offered no reminder: 0 is used as the reminder
            // value and the session is added straight away.
            alertValue = 0;
            onUserFinishAdding();
        } else {
            // The view is registered only while the menu is being opened, so a long press on it
            // does not bring up the menu.
            activity.registerForContextMenu(view);
            activity.openContextMenu(view);
            activity.unregisterForContextMenu(view);
        }
    }

    private void showConflictDialog(List<GuideEvent> conflicts) {
        final ScheduleConflictDialogFragment dialog = new ScheduleConflictDialogFragment();
        // Confirming goes on to the reminder step; declining just closes the dialog and adds
        // nothing.
        dialog.setListener(new YesNoDialogFragment.YesNoListener() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                askReminder();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });
        // Tells the dialog that a single session is being added, and gives it the conflicting
        // events to list.
        dialog.setAddingMultipleEvents(false);
        dialog.setGuideEvents(conflicts);
        dialog.show(activity.getSupportFragmentManager(), ScheduleConflictDialogFragment.FRAGMENT_TAG);
    }
}
