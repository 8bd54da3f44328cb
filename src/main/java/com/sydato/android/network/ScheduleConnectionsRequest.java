/*
 * Fetches schedule-connection data for one guide and writes it to two stores. Capacity figures go
 * onto events in the guide's database, and attending-connection rows go into the app database.
 * execute returns the events it updated, and onPostExecute posts a ScheduleFragment refresh when
 * that list is non-empty.
 */
package com.sydato.android.network;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.EventConnection;
import com.sydato.android.EventConnectionDao;
import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;
import com.sydato.android.app.fragment.ScheduleFragment;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.model.ScheduleConnectionsResponse;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.List;

import support_retrofit.RetrofitError;

/**
 * Request for schedule connections data. Data received will be persisted to DB but there is no
 * listener or callbacks associated with this request.
 */
public class ScheduleConnectionsRequest extends Task<List<GuideEvent>> {

    private final AccountApi api;
    private final EventConnectionDao connectionDao;
    private final GuideEventDao eventDao;
    private final Guide guide;
    private final Context context;

    public ScheduleConnectionsRequest(Context context, Guide guide) {
        this.context = context;
        this.guide = guide;
        this.api = ApiUtil.newApi(context);
        this.connectionDao = new GuidebookDatabase(context).newAppSession().getEventConnectionDao();
        // Events come from the per-guide session cached in Persistence, keyed by guide id, while
        // connections use a fresh app-database session.
        this.eventDao = Persistence.GUIDE_SESSION.get(Long.valueOf(guide.getGuideId())).getGuideEventDao();
    }

    @Override
    protected List<GuideEvent> execute() throws Cancelled {
        String guideId = String.valueOf(guide.getGuideId());
        ScheduleConnectionsResponse response;
        try {
            response = api.getScheduleConnections(guideId, SessionState.getInstance(context).getData());
        } catch (RetrofitError error) {
            error.printStackTrace();
            // A failed call returns null rather than an empty list; onPostExecute treats both
            // alike and posts no refresh.
            return null;
        }
        List<GuideEvent> result = new ArrayList<>();
        if (response != null) {
            List<EventLimitedSync> sessionList = response.getEvents();
            if (sessionList != null) {
                persistResult(result, sessionList);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute() {
        List<GuideEvent> result = getResult();
        if (result != null && !result.isEmpty()) new ScheduleFragment.Refresh().post();
    }

    //region persist data

    private void persistResult(List<GuideEvent> result, List<EventLimitedSync> sessionList) {
        // All stored connections are wiped before re-inserting, so the server list replaces rather
        // than merges. This happens whenever the response has an event list, even an empty one.
        connectionDao.deleteAll();
        for (EventLimitedSync eventLimitedSync : sessionList) {
            long eventId = eventLimitedSync.getId();
            GuideEvent event = null;
            try {
                event = eventDao.load(eventId);
            } catch (SQLiteException e) {
                CrashlyticsUtil.sendDatabaseDebugReportForEvent(eventDao.getDatabase(), e, guide.getGuideId(), eventId);
            }
            if (event != null) {
                syncDownValues(event, eventLimitedSync);
                result.add(event);
                persistConnections(eventLimitedSync);
            }
        }
        if (!result.isEmpty()) {
            try {
                // Event updates are skipped while the guide is updating, but result still holds
                // the events, so a refresh is still posted.
                if (!UpdateController.isGuideUpdating(guide.getProductIdentifier())) {
                    eventDao.updateInTx(result);
                }
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    private void syncDownValues(GuideEvent event, EventLimitedSync eventLimitedSync) {
        event.setMaxCapacity(eventLimitedSync.getMaxCapacity());
        event.setRegisteredAttendees(eventLimitedSync.getRegisteredUsers());
        event.setWaitlist(eventLimitedSync.isWaitlist());
    }

    private void persistConnections(EventLimitedSync eventLimitedSync) {
        // One EventConnection is created per user id, and each event's rows are inserted in their
        // own transaction.
        List<String> connectionsAttendingEvent = eventLimitedSync.getConnectionsAttendingEvent();
        if (connectionsAttendingEvent != null) {
            List<EventConnection> result = new ArrayList<>();
            for (String userId : connectionsAttendingEvent) {
                EventConnection connection = new EventConnection();
                connection.setEventId(eventLimitedSync.getId());
                connection.setUserId(userId);
                result.add(connection);
            }
            connectionDao.insertOrReplaceInTx(result);
        }
    }
    //endregion
}
