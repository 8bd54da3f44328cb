/*
 * Reads and changes the registration status stored on a MyScheduleItem. A missing item or status
 * reads as 3. registerSession and unregisterSession only change the status when the user is logged
 * in and EventLimitedData marks the event as limited. registerSession also logs an analytics event
 * on every call.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;

public class EventRegistration {

    public int getRegistrationStatus(MyScheduleItem item){
        Integer status = item != null ? item.getStatus() : null;
        // A null item or a null status both give 3.
        return status == null ? 3 : status;
    }

    public int getRegistrationStatus(Context context, long id){
        // Opens a new app session on each call and loads the item by id, and a missing row falls
        // through to the default of 3.
        MyScheduleItemDao dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();

        MyScheduleItem item = dao.load(id);
        return getRegistrationStatus(item);
    }

    public void registerSession(Context context, MyScheduleItem scheduleItem, GuideEvent currentSession){
        boolean userLoggedIn = SessionState.getInstance(context).isUserLoggedIn();
        boolean isLimited = getIsLimited(currentSession);
        int status = getRegistrationStatus(scheduleItem);

        // Sets the status to -1 unless it is already 1, 2 or -1. For example, 3 becomes -1 while 2
        // stays 2. The change is only made on the object, and this method does not write it to a
        // DAO.
        if(userLoggedIn && isLimited) {
            if (status != 1 &&
                    status != 2 &&
                    status != -1) {
                scheduleItem.setStatus(-1);
            }
        }

        // Runs even when the status was left alone or the event is not limited. It reads the
        // item's ids, so scheduleItem must not be null.
        trackScheduleRegistration(scheduleItem);
    }

    public void unregisterSession(Context context, MyScheduleItem scheduleItem, GuideEvent currentSession){
        boolean userLoggedIn = SessionState.getInstance(context).isUserLoggedIn();
        boolean isLimited = getIsLimited(currentSession);
        int status = getRegistrationStatus(scheduleItem);

        if(userLoggedIn && isLimited) {
            // Sets the status to -2 unless it already is -2. Unlike registerSession, this logs no
            // analytics event.
            if (status != -2) {
                scheduleItem.setStatus(-2);
            }
        }
    }

    /**
     * Passing a GuideEvent here requires GuideEvent to implement LimitedEvent.
     */
    private boolean getIsLimited(GuideEvent currentSession){
        return new EventLimitedData(currentSession).getIsLimited();
    }

    private void trackScheduleRegistration(MyScheduleItem myScheduleItem) {
        AnalyticsTrackerUtil.trackEvent((new TrackerEventBuilder())
                .setEvent("ScheduleAdd")
                .addProperty("event_id", myScheduleItem.getId())
                .addProperty("guide_id", myScheduleItem.getGuideId())
                .build(), GlobalsUtil.GUIDE_OWNER_ID);
    }
}
