/*
 * Resolves the guide's event DAO from the guide set and walks the selected positions of a
 * MyScheduleData. It loads each event by id and hands it to ScheduleUtil, either to set its alarm
 * or to remove it. A guide missing from the set ends the call with nothing done. Positions whose
 * event is not in the guide's database are skipped.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.persistence.migration.GuideProvider;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

/**
 * Adds or removes the sessions picked on a schedule screen to or from the user's schedule.
 */
public class MySchedulesModifier {

    /**
     * Each session is saved with the chosen reminder (minutes before its start; 0 for none).
     */
    public static void addMySchedules(MyScheduleData data, Context context, GuideProvider guideProvider, int alertValue) {
        GuideEventDao eventDao = getEventDao(guideProvider.getProductIdentifier(), context);
        if (eventDao == null) {
            return;
        }
        for (Integer position : data.getPositions()) {
            // Positions index the screen's list; data maps each one to its event id.
            GuideEvent event = eventDao.load(data.getEventId(position));
            if (event != null) {
                // the alarm reads the session's interval, resolved in the guide's zone
                event.setDates(guideProvider.getDateTimeZone());
                ScheduleUtil.setAlarm(alertValue, event, guideProvider, context);
            }
        }
    }

    public static void removeSchedules(MyScheduleData data, Context context, String productIdentifier) {
        GuideEventDao eventDao = getEventDao(productIdentifier, context);
        if (eventDao == null) {
            return;
        }
        for (Integer position : data.getPositions()) {
            GuideEvent event = eventDao.load(data.getEventId(position));
            if (event != null) {
                ScheduleUtil.removeSchedule(context, event, productIdentifier);
            }
        }
    }

    private static GuideEventDao getEventDao(String productIdentifier, Context context) {
        Guide guide = GuideSet.get().get(productIdentifier);
        // Null when the guide is not in the current guide set, which both public methods treat as
        // nothing to do.
        return guide == null ? null : guide.getDatabase(context).getSession().getGuideEventDao();
    }

    /**
     * Only static methods; no instances.
     */
    private MySchedulesModifier() {
    }
}
