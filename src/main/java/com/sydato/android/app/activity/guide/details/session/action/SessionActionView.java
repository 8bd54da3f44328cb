/*
 * Drives the action button at the foot of a session's details. On each refresh it decides from the
 * session data whether to show the button, and picks a view model for the session kind: limited
 * capacity, login required, or plain. On click it builds a fresh action of the same kind and runs
 * it. It refreshes when session state changes, when a schedule-item broadcast arrives, after
 * context-menu selections and after a background status sync. Listeners are registered on attach
 * and removed on detach, and activity results go to the most recent action.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.thread.Task;
import com.sydato.android.thread.Tasks;
import com.sydato.android.ui.view.ContextMenuMethods;
import com.sydato.android.util.ScheduleUtil;

public class SessionActionView extends SessionActionViewBase implements SmartObserver<String>, MessageListener, View.OnClickListener {
    /**
     * Shadows the base class field of the same name. Both are assigned on attach, so refresh,
     * onClick and the delegates depend on the view being attached.
     */
    private SessionDetailsContext context;

    /**
     * Kept so that activity results and context-menu selections reach the action from the latest
     * click. It is null until the first click.
     */
    private Action action;

    public void refresh() {
        EventLimitedData limitedInfo = new EventLimitedData(context.session);
        // Hidden unless the session allows adding and its limit data permits registration.
        if (context.session.getAllowAdd() && limitedInfo.getCanRegister()) {
            this.setVisibility(VISIBLE);
            ViewModel viewModel = getViewModel();
            show(viewModel);
        } else {
            this.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A new action is built on every click, so it sees the current added and login state.
        action = getAction();
        action.run();
    }

    @Override
    public void update(String data) {
        refresh();
    }

    @Override
    public void onMessage() {
        // Refreshes from stored data first. For limited sessions it then fetches live capacity,
        // and that sync refreshes again when it finishes.
        refresh();
        // sync
        EventLimitedData limitedInfo = new EventLimitedData(context.session);
        if(limitedInfo.getIsLimited()) {
            Tasks.executeTask(this, new SyncEventStatus(context));
        }
    }

    /**
     * The task fetches the session's capacity, registered count and waitlist flag, writes them
     * into the event and persists it. The action then refreshes the view passed to
     * Tasks.executeTask.
     */
    private static class SyncEventStatus implements Task<SessionActionView, Void> {
        private final AccountApi api;
        private final GuideEvent event;
        private final long guideId;

        @Override
        public Void task() {
            EventLimitedSync response = api.getEventStatus(String.valueOf(event.getId()));
            // A null response leaves the stored event untouched, but the view is still refreshed.
            if (response != null) {
                event.setMaxCapacity(response.getMaxCapacity());
                event.setRegisteredAttendees(response.getRegisteredUsers());
                event.setWaitlist(response.isWaitlist());
                GuideEventDao dao = Persistence.GUIDE_SESSION.get(guideId).getGuideEventDao();
                dao.updateInTx(event);
            }
            return null;
        }

        @Override
        public void action(SessionActionView sessionActionView, Void result) {
            sessionActionView.refresh();
        }

        /**
         * Captures the API client, event and guide id up front, so the task does not reach back
         * into the view.
         */
        private SyncEventStatus(SessionDetailsContext context) {
            this.api = ApiUtil.newApi(context);
            this.event = context.session;
            this.guideId = context.guide.getId();
        }
    }

    public SessionActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        messageManager = new BroadcastMessageManager(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        context = (SessionDetailsContext) getContext();

        activity.menuObservable.register(menuDelegate);
        activity.activityObservable.register(activityDelegate);

        SessionState.getInstance(getContext()).addObserver(this);
        messageManager.registerListener("MY_SCHEDULE_ITEM", this);
        // Draws the first time only after all observers and delegates are registered.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Mirrors the registrations made in onAttachedToWindow, so a detached view is no longer
        // refreshed.
        activity.menuObservable.unregister(menuDelegate);
        activity.activityObservable.unregister(activityDelegate);

        SessionState.getInstance(getContext()).deleteObserver(this);
        messageManager.unregisterListener("MY_SCHEDULE_ITEM", this);
    }

    private final MenuDelegate menuDelegate = new MenuDelegate() {
        @Override
        public void onCreateOptionsMenu(Menu menu) {
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return false;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu) {
            ContextMenuMethods.addContextMenuItems(activity, menu, context.session);
        }

        @Override
        public void onContextItemSelected(MenuItem item) {
            // No action exists before the first click.
            if (action != null) {
                action.onContextItemSelected(item);
            }
            // Refreshes after every context-menu selection, whether or not an action handled it.
            refresh();
        }
    };

    private final ActivityDelegate activityDelegate = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, final Intent intent) {
            if (action != null) {
                action.handleActivityResult(requestCode, resultCode, intent);
            }
            return super.onActivityResult(requestCode, resultCode, intent);
        }
    };

    private final BroadcastMessageManager messageManager;

    /**
     * Uses the same order as getViewModel, limited first, then login-required, then plain, so the
     * action always matches the view model shown.
     */
    private Action getAction() {
        EventLimitedData limitedInfo = new EventLimitedData(context.session);
        boolean added = ScheduleUtil.isAddedToMySchedule(context, context.getId());
        boolean loggedIn = CurrentUserState.getInstance(context).getData() != null;
        return limitedInfo.getIsLimited() ? new LimitedAction(this, added, loggedIn)
                : limitedInfo.getIsRequireLogin() ? new RequireLoginAction(this, added, loggedIn)
                : new Action(this, added);
    }

    private ViewModel getViewModel() {
        EventLimitedData limitedInfo = new EventLimitedData(context.session);
        boolean added = ScheduleUtil.isAddedToMySchedule(context, context.getId());
        boolean loggedIn = CurrentUserState.getInstance(context).getData() != null;

        DefaultViewModel model;
        if(limitedInfo.getIsLimited()) {
            MyScheduleItemDao dao = Persistence.APP_SESSION.get().getMyScheduleItemDao();
            // Registration status is read from the stored schedule item for this session id.
            int registerStatus = new EventRegistration().getRegistrationStatus(dao.load(context.getId()));
            EventLimitedData item = new EventLimitedData(context.session);
            int spacesRemain = item.getOpenSpaces();
            int maxCapacity = item.getMaxCapacity();
            boolean isWaitlist = item.getWaitList();

            model = new LimitedViewModel(context, spacesRemain, maxCapacity, isWaitlist, loggedIn, added, registerStatus);
        } else if(limitedInfo.getIsRequireLogin()) {
            model = new RequireLoginViewModel(context, added, loggedIn, limitedInfo.getWaitList());
        } else {
            model = new DefaultViewModel(added, context);
        }

        return model;
    }
}
