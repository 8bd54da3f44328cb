/*
 * Rebuilds or removes the reminder alarms for one guide from the user's stored schedule rows. Both
 * constructors settle the guide id and product identifier up front; update always cancels first
 * and then, if the guide's bundle can be opened, recreates an alarm for each visible item whose
 * event still exists and whose reminder lies ahead. cancelAll needs only the rows, not the guide's
 * event data.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.persistence.migration.GuideProvider;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;

/**
 * Keeps the session reminders of one guide in line with the user's schedule: update sets an alarm
 * for every scheduled session whose reminder is still ahead, cancelAll removes them all (e.g. when
 * the guide is deleted or the user signs out).
 */
public class AlarmUpdater {
    private final Context context;
    private final int guideId;
    private final String productIdentifier;

    /**
     * The guide id is parsed from the summary's id string, so a non-numeric id throws
     * NumberFormatException here.
     */
    public AlarmUpdater(Context context, GuideProvider guideProvider) {
        this.context = context;
        this.productIdentifier = guideProvider.getProductIdentifier();
        GuideSummary summary = new GuideSummary(productIdentifier, context);
        this.guideId = Integer.parseInt(summary.id);
    }

    public AlarmUpdater(Context context, int guideId) {
        this.context = context;
        this.guideId = guideId;
        // When the guide set is not loaded or the guide is not downloaded, productIdentifier stays
        // null: cancelAll still runs, and update returns right after cancelling.
        Guide guide = GuideSet.get() == null ? null : GuideSet.get().getDownloadedWithId(guideId);
        this.productIdentifier = guide == null ? null : guide.getProductIdentifier();
    }

    /**
     * Alarms are matched by event id alone, so this works even when the guide's files are gone.
     */
    public void cancelAll() {
        // Hidden rows are included, so alarms of items hidden since they were set are removed too.
        for (MyScheduleItem item : getItems(false)) {
            ScheduleUtil.cancelEventAlertAlarm(context, item.getId(), null, productIdentifier);
        }
    }

    public void update() {
        // Cancelling first means every alarm is rebuilt from the current rows, so repeated calls
        // end in the same state and no stale alarm is left.
        cancelAll();
        if (productIdentifier == null) {
            return;
        }
        GuideSummary summary = new GuideSummary(productIdentifier, context);
        GuideBundle bundle = GuideBundleFactory.get(productIdentifier, context);
        // With an invalid bundle the events cannot be loaded, so every alarm stays cancelled.
        if (bundle instanceof InvalidGuideBundle) {
            return;
        }
        GuideEventDao eventDao = new GuideDatabase(Guide.getDatabasePath(bundle), context).getSession().getGuideEventDao();

        for (MyScheduleItem item : getItems(true)) {
            GuideEvent event = eventDao.load(item.getId());
            Long prior = item.getPrior();
            // The item is skipped when its event is missing from the guide database, when prior is
            // null, zero or negative, or when the reminder time, checked in the guide's time zone,
            // has passed.
            if (event != null && prior != null && prior > 0
                    && ScheduleUtil.isReminderInFuture(event, summary.dateTimeZone, prior)) {
                // prior is converted with millisToMinutes before the alarm is made.
                ScheduleUtil.createEventAlertAlarm(context, ScheduleUtil.millisToMinutes(prior), event, productIdentifier);
            }
        }
    }

    private List<MyScheduleItem> getItems(boolean visibleOnly) {
        // Each call opens a new session, so cancelAll and update query the rows independently.
        MyScheduleItemDao dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        if (visibleOnly) {
            return dao.queryBuilder().where(MyScheduleItemDao.Properties.GuideId.eq(guideId),
                    MyScheduleItemDao.Properties.Hidden.eq(false)).list();
        }
        return dao.queryBuilder().where(MyScheduleItemDao.Properties.GuideId.eq(guideId)).list();
    }
}
