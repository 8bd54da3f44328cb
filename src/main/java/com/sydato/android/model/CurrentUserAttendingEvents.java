/*
 * Tracks which guides the current user attends, backed by the shared GlobalsUtil.GUIDES_ATTENDING
 * set and exposed to observers through a lazily created single instance. Each change edits that
 * set and then publishes a new HashSet copy of it through setData. While the set is null, changes
 * are ignored and getAttendance returns false.
 */
package com.sydato.android.model;

import com.sydato.android.util.GlobalsUtil;

import java.util.HashSet;

public class CurrentUserAttendingEvents extends SmartObservable<HashSet> {

    private static CurrentUserAttendingEvents ourInstance;

    public static CurrentUserAttendingEvents getInstance() {
        if (ourInstance == null) {
            ourInstance = new CurrentUserAttendingEvents();
        }
        return ourInstance;
    }

    public void setAttendance(long guideId, boolean attending) {
        if (GlobalsUtil.GUIDES_ATTENDING == null) { return; }
        if (attending) {
            GlobalsUtil.GUIDES_ATTENDING.add(guideId);
        } else {
            GlobalsUtil.GUIDES_ATTENDING.remove(guideId);
        }
        super.setData(new HashSet<Long>(GlobalsUtil.GUIDES_ATTENDING));
    }

    public boolean getAttendance(long guideId) {
        return GlobalsUtil.GUIDES_ATTENDING != null && GlobalsUtil.GUIDES_ATTENDING.contains(guideId);
    }

    @Override
    public void clearData() {
        if (GlobalsUtil.GUIDES_ATTENDING != null) {
            GlobalsUtil.GUIDES_ATTENDING.clear();
        }

        super.clearData();
    }
}
