/*
 * Carries a "view all" or "view less" choice for the incoming requests list as a bus event; the
 * action is set once in the constructor and read back through the getter.
 */
package com.sydato.android.app.activity.attendees;

import com.sydato.android.messaging.event.Event;

public class AdjustIncomingRequestsEvent extends Event {

    public static int VIEW_ALL = 0;
    public static int VIEW_LESS = 1;
    public enum IncomingRequestViewAction {
        VIEW_ALL, VIEW_LESS
    }

    private IncomingRequestViewAction mViewAction;

    public AdjustIncomingRequestsEvent(IncomingRequestViewAction viewAction) {
        mViewAction = viewAction;

    }

    public IncomingRequestViewAction getViewAction() {
        return mViewAction;
    }
}
