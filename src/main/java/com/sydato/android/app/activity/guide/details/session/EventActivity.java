/*
 * Session details screen built on DetailsActivity, which it constructs with 1 where PoiActivity
 * uses 2. After the base setup in onPostCreate, a signed-in user with an attendees view in the
 * layout gets a background task that fetches the connections attending this session. The task's
 * result callback reveals the bar and fills it. Signed-out users, or layouts without the view,
 * never start the task, and attendeesBar then stays null.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.AttendeesBarView;
import com.sydato.android.app.activity.guide.details.DetailsActivity;
import com.sydato.android.model.ConnectionInSession;
import com.sydato.android.model.GuideParams;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.thread.Task;
import com.sydato.android.thread.Tasks;

import java.util.List;

/**
 * Details screen of a session. A signed-in user also sees which of their connections attend it.
 */
public class EventActivity extends DetailsActivity {

    /**
     * Set only just before the task is started, so action never reaches it while it is null.
     */
    private AttendeesBarView attendeesBar;

    public EventActivity() {
        super(1);
    }

    /**
     * The id extra names the session; the guide id travels through the GuideParams extras.
     */
    public static Intent getIntent(Context context, int guideId, long id) {
        Intent intent = new Intent(context, EventActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after onCreate has finished, so the views inflated for the activity
        // are already in place.
        super.onPostCreate(savedInstanceState);
        View bar = findViewById(R.id.attendees);
        SessionState sessionState = SessionState.getInstance(this);
        if (bar != null && sessionState.isUserLoggedIn()) {
            attendeesBar = new AttendeesBarView(bar);
            // id is the session id held by DetailsActivity; the session data is passed as the
            // authorization value for the call.
            Tasks.executeTask(this, new GetConnections(ApiUtil.newApi(this), id, sessionState.getData()));
        }
    }

    /** Loads the user's connections attending the session; the bar shows only when there are some. */
    private static class GetConnections implements Task<EventActivity, List<ConnectionInSession>> {
        private final AccountApi api;
        private final long eventId;
        private final String authorization;

        private GetConnections(AccountApi api, long eventId, String authorization) {
            this.api = api;
            this.eventId = eventId;
            this.authorization = authorization;
        }

        @Override
        public List<ConnectionInSession> task() {
            // The session id is sent as its decimal string.
            return api.getConnectionsInSession(String.valueOf(eventId), authorization).getConnections();
        }

        @Override
        public void action(EventActivity activity, List<ConnectionInSession> connections) {
            // A null or empty result leaves the bar's visibility untouched.
            if (connections != null && !connections.isEmpty()) {
                activity.findViewById(R.id.attendees).setVisibility(View.VISIBLE);
                activity.attendeesBar.setConnections(connections);
            }
        }
    }
}
