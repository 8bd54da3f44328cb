/*
 * A connect-or-cancel control for one user row. refresh stores the user and hands it to the
 * subclass's setView. Taps on the connect or cancel child views go through onAction, which sends
 * an invitation when the user has no status and cancels one when the status is "outbound".
 * Connecting first needs a logged-in session and, when a positive guide id is set, attendance at
 * that guide; otherwise it starts login or offers a check-in dialog first. A result reaches the
 * registered PublicUserListener with the previous lastStatus carried over, and a sticky
 * ConnectionChangedEvent is posted on the default EventBus. The static sClickedUser lets a view
 * resume the flow after login only while it still holds the user that was tapped.
 */
package com.sydato.android.app.activity.attendees;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.connection.invitation.Invitation;
import com.sydato.android.app.activity.attendees.connection.invitation.InvitationApi;
import com.sydato.android.app.activity.attendees.connection.invitation.RequestBody;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.action.CancelInvitationAction;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.PublicUser;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.Response;

/**
 * Provide the base for an action to be invoked by a {@link PublicUser}s outbound flag.  The
 * typical use case here is:
 *
 * 0 - Determine the {@link PublicUser} describing a network connection.  This may be done by
 * whoever is grabbing data /preparing it to be shown, it does not have to be done in the view
 * itself.
 *
 * 1 - Grab an instance of this view by grabbing a reference via xml.
 *
 * 2 - Call refresh(PublicUser user) to pass in the user you obtained in Step 0.
 *
 * The result is an observable custom view which can take any action and show any updates / alerts
 * associated with that action.  See subclasses for details.
 */
public abstract class OutboundActionView extends LinearLayout {

    /** The user for whom this action is to be invoked. */
    protected PublicUser mUser;

    /** An observable reference to the {@link Activity} which contains this view. */
    protected final ObservableActivity mActivity;

    /**
     * Receives updated users from postPublicUserUpdate; while it is null, updates are dropped.
     */
    private PublicUserListener mPublicUserListener;

    /**
     * Found by id connectAction in onFinishInflate; the layout must contain it, because its click
     * listener is set without a null check.
     */
    private View mConnectActionView;

    /**
     * Found by id loadingOutboundAction and replaceable through setLoadingView; it is null when
     * the layout has no such child, and it is protected so subclasses can reach it.
     */
    protected View mLoadingView;

    /**
     * Optional: it gets the cancel click listener only when the layout has a cancelAction child.
     */
    private View mCancelActionView;

    /**
     * Request code passed to LoginActivity; activityObserver reacts to a result only when it
     * carries this code.
     */
    protected static final int LOGIN_REQUEST_CODE = 10;
    /**
     * Static, so every instance shares it: the user whose connect view was tapped last. When the
     * login result returns, it is compared with mUser by reference.
     */
    private static PublicUser sClickedUser;

    /**
     * Outside edit mode the context must be an ObservableActivity, or the cast throws; in the
     * layout editor mActivity stays null.
     */
    public OutboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            mActivity = (ObservableActivity) context;
        } else {
            mActivity = null;
        }
    }

    /**
     * The user is stored before setView runs, so the click handlers act on the same instance that
     * was drawn; the layout editor skips setView.
     */
    public void refresh(PublicUser user) {
        mUser = user;
        if (!isInEditMode()) {
            setView(mUser);
        }
    }

    /**
     * Only two states trigger work: a null or empty status sends an invitation, and "outbound"
     * cancels one. Any other status does nothing.
     */
    public void onAction(PublicUser user) {
        String status = user.getStatus();
        if (TextUtils.isEmpty(status)) {
            sendInvitation();
        } else if ("outbound".equals(status)) {
            cancelInvitation();
        }
    }

    public void setPublicUserListener(PublicUserListener publicUserListener) {
        mPublicUserListener = publicUserListener;
    }

    /**
     * Subclasses draw the given user here; refresh calls it outside edit mode.
     */
    public abstract void setView(PublicUser user);

    public View getmConnectActionView() {
        return mConnectActionView;
    }

    public View getCancelActionView() {
        return mCancelActionView;
    }

    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public PublicUser getUser() {
        return mUser;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up after inflation: the connect view is required, while the cancel
        // and loading views are optional.
        mConnectActionView = findViewById(R.id.connectAction);
        mConnectActionView.setOnClickListener(actionConnectClickListener);

        mCancelActionView = findViewById(R.id.cancelAction);
        if (mCancelActionView != null) {
            mCancelActionView.setOnClickListener(actionCancelClickListener);
        }

        mLoadingView = findViewById(R.id.loadingOutboundAction);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with unregister in onDetachedFromWindow, so only attached views receive activity
        // results such as the login result.
        mActivity.activityObservable.register(activityObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mActivity.activityObservable.unregister(activityObserver);
    }

    /**
     * Does nothing when there is no listener or the user is null. Otherwise it copies the bound
     * user's lastStatus onto the new user, so the listener still sees the status from before the
     * change. For example, a bound user with a null lastStatus gives the new user "".
     */
    protected void postPublicUserUpdate(PublicUser user) {
        if (mPublicUserListener != null && user != null) {
            if (mUser != null) {
                user.setLastStatus(TextUtils.isEmpty(mUser.getLastStatus())?"":mUser.getLastStatus());
            }

            mPublicUserListener.onPublicUserUpdated(user);
        }
    }

    private View.OnClickListener actionConnectClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            onActionConnectClick();
        }
    };

    /**
     * Three gates are checked in order. If no one is logged in, login starts for a result and
     * activityObserver resumes later. If a logged-in user is not attending a positive GUIDE_ID, a
     * dialog offers check-in, which runs onAction on success. Otherwise onAction runs at once.
     * sClickedUser is set before any gate so the login path can find this user again.
     */
    protected void onActionConnectClick() {
        sClickedUser = mUser;
        if (!SessionState.getInstance(getContext()).isUserLoggedIn()) {
            LoginActivity.startForResult((Activity) getContext(), LOGIN_REQUEST_CODE);
        } else if ((GlobalsUtil.GUIDE_ID > 0) && !CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(getContext().getResources().getString(R.string.CHECK_IN_TO_NETWORK))
                    .setPositiveButton(getContext().getResources().getString(R.string.CHECK_IN), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            performCheckInAction();
                        }
                    })
                    .setNegativeButton(getContext().getResources().getString(R.string.CLOSE), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
        } else {
            onAction(mUser);
        }
    }

    private View.OnClickListener actionCancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            onActionCancelClick();
        }
    };

    /**
     * Cancel skips the login and check-in gates; onAction still decides what to do from the
     * status.
     */
    protected void onActionCancelClick() {
        onAction(mUser);
    }

    /**
     * Turns loading on and builds the header as "GBST " plus the stored session data. The request
     * body holds mUser's legacy id and the guide id as a string.
     */
    private void sendInvitation() {
        setLoading(true);

        String gbstHeader = SessionState.getInstance(getContext()).getData();
        String gbst = "GBST " + gbstHeader;

        InvitationApi invitationApi = ApiUtil.newRetrofit2Api(getContext(), InvitationApi.class);
        final RequestBody body = new RequestBody(mUser.getIdLegacy(), String.valueOf(GlobalsUtil.GUIDE_ID));
        invitationApi.sendInvitation(gbst, body).enqueue(new Callback<Invitation>() {
                @Override
                public void onResponse(Response<Invitation> response) {
                    // Loading is cleared on every response. Only a non-null body builds a
                    // ConnectionUser from the current user's ids and the invitation and publishes
                    // it. A null body gives no update and no message.
                    setLoading(false);
                    final Invitation invitation = response.body();
                    if (invitation != null) {
                        String currentUserId = CurrentUserState.getUserId(getContext());
                        String currentUserIdLegacy = CurrentUserState.getUserIdLegacy(getContext());
                        ConnectionUser newUser = ConnectionUser.createConnectionUser(currentUserId, currentUserIdLegacy, invitation);
                        postPublicUserUpdate(newUser);
                        EventBus.getDefault().postSticky(new ConnectionChangedEvent());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    setLoading(false);
                    ToastUtil.showToastBottom(getContext(), getResources().getString(R.string.ERROR_CHECK_CONNECTION));
                }
            }
        );
    }

    /**
     * Only a ConnectionUser carries the connection id, so any other user type is ignored. The
     * action captures this user when it is built, and it runs only if the cancel-request button is
     * pressed.
     */
    private void cancelInvitation() {
        if (mUser instanceof ConnectionUser) {
            final ConnectionUser user = (ConnectionUser) mUser;
            final CancelInvitationAction cancelInvitationAction = new CancelInvitationAction(getContext(), user.getConnectionId());
            new AlertDialog.Builder(mActivity)
                .setPositiveButton(getContext().getResources().getString(R.string.CANCEL_REQUEST), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelInvitationAction.run(new ActionResponseCallback() {
                            @Override
                            public void onSuccess() {
                                setLoading(false);

                                // The captured user is updated, and the row redrawn only if
                                // still bound to it, because the view may have been rebound to
                                // another user while the request ran.
                                user.setStatus("");
                                if (mUser == user) {
                                    postPublicUserUpdate(user);
                                }
                                // Posted even when the view has been rebound, and sticky, so
                                // subscribers that register later still get the latest connection
                                // change.
                                EventBus.getDefault().postSticky(new ConnectionChangedEvent());
                            }

                            @Override
                            public void onError() {
                                setLoading(false);
                                ToastUtil.showToastBottom(getContext(), getResources().getString(R.string.ERROR_CHECK_CONNECTION));
                            }
                        });
                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.CLOSE), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
        }
    }

    /**
     * Checks in to the current guide, then runs onAction on whichever user the view holds when the
     * check-in succeeds. On error nothing is shown and the action is dropped.
     */
    private void performCheckInAction() {
        final CheckInAction action = new CheckInAction(getContext(), GlobalsUtil.GUIDE_ID);
        action.run(new ActionResponseCallback() {
            @Override
            public void onSuccess() {
                // user is now checked in, let's run the user action.
                OutboundActionView.this.onAction(mUser);
            }

            @Override
            public void onError() {}
        });
    }

    /**
     * Handles the login result. When this view still holds the clicked user, the result is OK and
     * the code is LOGIN_REQUEST_CODE, it fetches attendance for the guide. On success it runs the
     * check-in whatever the response says, and that check-in in turn runs onAction. Any other
     * result goes to the default handler.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, final int resultCode, Intent data) {
            boolean handled = false;
            if (mUser == sClickedUser && resultCode == Activity.RESULT_OK
                    && requestCode == LOGIN_REQUEST_CODE) {
                RequestQueue.getInstance().queue(new CheckInRequest.GetAttendance(getContext(), (int) GlobalsUtil.GUIDE_ID) {

                    @Override
                    public void onSuccess(CheckInRequest.AttendanceResponse response) {
                        super.onSuccess(response);
                        OutboundActionView.this.performCheckInAction();
                    }

                });

                handled = true;
            } else {
                handled = super.onActivityResult(requestCode, resultCode, data);
            }

            return handled;
        }
    };

    /**
     * Subclasses show or hide progress here. It is called with true when an invitation is sent and
     * with false when the invitation or cancel request finishes.
     */
    public abstract void setLoading(boolean isLoading);

}
