/*
 * Adapts attendees for the public-user list and marks the row of the signed-in user differently
 * from all others. It reads that user from the app database once when built and again on each
 * change notice from CurrentUserState. After each reread it asks the list to rebind, so the action
 * buttons follow the new user. Callers supply an OtherAdapter.Listener, which ActionListener wraps
 * so that connect actions on a row reach onConnect.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.view.View;

import com.sydato.android.CurrentUser;
import com.sydato.android.CurrentUserDao;
import com.sydato.android.R;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.model.Action;
import com.sydato.android.model.ActionButtonState;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.ui.view.IPublicUserView;
import com.sydato.android.ui.view.PublicUserView;

public class OtherAdapter extends PublicUserAdapter<Attendee> {

    private final CurrentUserDao currentUserDao;
    private final CurrentUserState state;
    private CurrentUser currentUser;
    private CurrentUserListener currentUserListener = new CurrentUserListener();

    public OtherAdapter(Context context) {
        super(context);

        currentUserDao = new GuidebookDatabase(context).newAppSession().getCurrentUserDao();
        currentUser = getCurrentUser();

        state = CurrentUserState.getInstance(context);
        // The observer stays registered until unbind, so unbind must be called when the adapter is
        // dropped, or change notices keep reaching it.
        state.addObserver(currentUserListener);
    }

    public interface Listener {
        void onConnect(Attendee attendee);
    }

    public void setListener(OtherAdapter.Listener listener) {
        setListener(new ActionListener(listener));
    }

    public static class ActionListener implements PublicUserAdapter.Listener<Attendee> {

        private final OtherAdapter.Listener listener;

        public ActionListener(OtherAdapter.Listener listener) {
            this.listener = listener;
        }

        @Override
        public final void onAction(Action action, Attendee user) {
            // Only CONNECT is forwarded, and any other action is ignored.
            switch (action) {
                case CONNECT:
                    listener.onConnect(user);
            }
        }

    }

    @Override
    public void unbind() {
        super.unbind();
        state.deleteObserver(currentUserListener);
    }

    @Override
    protected int getResource() {
        return R.layout.view_other_attendee;
    }

    @Override
    protected IPublicUserView makeTag(View view) {
        return new PublicUserView(view);
    }

    @Override
    protected ActionButtonState getActionButtonState(Attendee user) {
        // If we're looking at the current user...
        if (currentUser != null && user.getId().equals(currentUser.getId())) {
            return ActionButtonState.YOU;
        } else {
            return ActionButtonState.NOT_CONNECTED;
        }
    }

    private class CurrentUserListener implements SmartObserver {
        @Override
        public void update(Object data) {
            currentUser = getCurrentUser();
            // Rebinding all rows is needed because the YOU state of any row may have moved to
            // another attendee.
            notifyDataSetChanged();
        }
    }

    private CurrentUser getCurrentUser() {
        // unique returns null when the query finds no row, and getActionButtonState handles that
        // null.
        return (CurrentUser) currentUserDao.queryBuilder().unique();
    }
}
