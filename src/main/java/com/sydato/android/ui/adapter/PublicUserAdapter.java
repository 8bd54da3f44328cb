/*
 * Adapts a list of public users into rows, each with an avatar, a localized name and an action
 * button, leaving the row layout, the view holder and the button state to subclasses. Data comes
 * in through update, and getView binds each row, attaching a per-user ActionListener that routes
 * taps to login prompts, the chat room or the registered Listener. Constructing the adapter
 * registers a LoginObserver on the shared CurrentUserState, so every row redraws on login changes.
 * unbind must be called to remove that observer. An optional Guide supplies the event id that
 * messaging and connect checks depend on.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.activity.messaging.ChatRoomActivity;
import com.sydato.android.app.activity.messaging.client.MessagingModule;
import com.sydato.android.app.dialog.LoginPrompt;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.Action;
import com.sydato.android.model.ActionButtonState;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.ui.view.IPublicUserView;
import com.sydato.android.ui.view.Util;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.NetworkUtil;

import java.util.Collections;
import java.util.List;

public abstract class PublicUserAdapter<T extends PublicUser> extends BaseAdapter implements SmartObserver<List<T>> {

    public static interface Listener<T extends PublicUser> {
        public void onAction(Action action, T user);
    }
    
    /**
     * Starts empty so getCount works before the first update; update swaps in the caller's list
     * itself rather than a copy.
     */
    private List<T> items = Collections.emptyList();
    private Listener<T> listener;
    
    protected final Context context;
    
    private final LayoutInflater inflater;
    private final CurrentUserState userState;
    /**
     * Kept so unbind can remove the same instance that the constructor registered.
     */
    private final PublicUserAdapter<T>.LoginObserver loginObserver;
    private final MessagingModule messagingModule;

    private Guide guide;
    private boolean loadSmallImage;

    public PublicUserAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        userState = CurrentUserState.getInstance(context);
        loginObserver = makeLoginObserver(userState);

        // Small images unless the connection is fast and the display is extra-high density;
        // setLoadSmallImage can override this later.
        loadSmallImage = !NetworkUtil.isConnectedFast(context) || !DisplayUtil.isXHighDensityDisplay(context);
        messagingModule = new MessagingModule(context);
    }

    public void unbind() {
        userState.deleteObserver(loginObserver);
    }

    public void setLoadSmallImage(boolean loadSmallImage) {
        this.loadSmallImage = loadSmallImage;
    }
    
    public void setGuide(Guide guide) {
        this.guide = guide;
    }
    
    protected abstract int getResource();
    protected abstract ActionButtonState getActionButtonState(T user);
    protected abstract IPublicUserView makeTag(View view);
    
    /**
     * True only when a guide is set, messaging is on for that guide's id, the current user attends
     * it and a user is logged in; without a guide it is always false.
     */
    public boolean isMessagingEnabled() {
        boolean isMessagingEnabled = false;
        if (guide != null) {
            boolean messagingGuide = messagingModule.isMessagingEnabled(guide.getGuideId());
            boolean attended = CurrentUserAttendingEvents.getInstance().getAttendance(guide.getGuideId());
            isMessagingEnabled = userState.getData() != null && messagingGuide && attended;
        }

        return isMessagingEnabled;
    }

    /** SmartObserver<List<T>> */
    @Override
    public void update(List<T> users) {
        // A null list is treated as empty, so getCount and getItem never see null.
        items = users == null ? Collections.<T>emptyList() : users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The row position serves as the id, so ids are not stable across updates.
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        if (view == null) {
            view = createView(parent);
        }
        // Runs before binding so recycled views get their divider state reset for this position.
        Util.refreshDivider(PublicUserAdapter.this, view, index, R.id.divider);

        // The tag is the holder that createView stored from makeTag, so only views made by this
        // adapter may be passed back in.
        IPublicUserView userView = (IPublicUserView) view.getTag();

        T user = items.get(index);
        bindUser(user, userView);
        
        return view;
    }
    
    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    protected void bindUser(T user, IPublicUserView userView) {
        userView.setAvatar(user.getAvatarUrl(), user.getFirstName(), loadSmallImage);
        userView.setName(LocaleUtil.getName(context, user.getFirstName(), user.getLastName()));
        userView.showActionButton(getActionButtonState(user), isMessagingEnabled());
        // A fresh listener per bind ties a recycled row's button to its current user.
        userView.setActionListener(new ActionListener(user));
    }

    private View createView(ViewGroup parent) {
        // Inflated with attachToRoot false so the parent's layout params apply while the list
        // still adds the view itself.
        View view = inflater.inflate(getResource(), parent, false);

        IPublicUserView userView = makeTag(view);
        view.setTag(userView);

        return view;
    }

    private PublicUserAdapter<T>.LoginObserver makeLoginObserver(CurrentUserState userState) {
        PublicUserAdapter<T>.LoginObserver observer = new LoginObserver();
        userState.addObserver(observer);

        return observer;
    }
    
    private void enqueueTrackingLogin() {
        AnalyticsTrackerUtil.enqueueTrackingEvent(new TrackerEventBuilder().setEvent(
                "GuideUserLogin").addProperty("context", "attendees_module").build());
    }

    /**
     * Login state changes what the action button and messaging show, so any change redraws all
     * rows.
     */
    private class LoginObserver implements SmartObserver<CurrentUser> {
    
        /** SmartObserver<CurrentUser> */
        @Override
        public void update(CurrentUser user) {
            PublicUserAdapter.this.notifyDataSetChanged();
        }
    }
    
    private class ActionListener implements Action.Listener {
        
        private final T user;
        
        private ActionListener(T user) {
            this.user = user;
        }
        
        @Override
        public void onAction(Action action) {
            // Without a guide the id is 0, which the CONNECT branch treats as being outside an
            // event.
            int eventId = guide != null ? guide.getGuideId() : 0;
            
            switch (action) {
                case CONNECT:
                    boolean isLoggedIn = userState.getData() != null;
                    boolean inEvent = eventId > 0;
                    boolean attendingEvent = isLoggedIn && inEvent
                            && CurrentUserAttendingEvents.getInstance().getAttendance(eventId);
                    // Prompts login when logged out, or when inside an event the user does not
                    // attend; e.g. logged in, guide id 42, not attending gives a prompt, while
                    // logged in with no guide (id 0) forwards to the listener.
                    if (!isLoggedIn || (inEvent && !attendingEvent)) {
                        enqueueTrackingLogin();
                        new LoginPrompt.LoginPromptRequestEvent(R.string.CHECK_IN_TO_NETWORK, R.string.CHECK_IN_HEADER).post();
                    } else {
                        listener.onAction(action, user);
                    }
                    break;
                case ACCEPT:
                case REJECT:
                case CANCEL:
                    listener.onAction(action, user);
                    break;
                case MESSAGE:
                    // When logged out, a message tap does nothing.
                    if (userState.getData() != null) {
                        ChatRoomActivity.start(context, user, eventId);
                    }
                    break;
            }
        }
    }
}
