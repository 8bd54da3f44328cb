/*
 * Drives a row's connection controls (connect, cancel, connected) from the shown user's connection
 * status. It also removes an active connection after the user confirms in a dialog. The removal
 * sends an authenticated request, shows a spinner while it runs, and posts a sticky
 * ConnectionChangedEvent on success. It then pushes the updated user back through
 * postPublicUserUpdate only if the row still shows that user. Tapping connect goes straight to
 * onAction for a logged-in attendee of the current guide; anyone else gets a check-in banner
 * request, then the parent's handling.
 */
package com.sydato.android.app.activity.attendees;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connection.Response;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnectionApi;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.PublicUser;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

import retrofit.Callback;

public class AttendeeItemOutboundActionView extends OutboundActionView {

    private View mConnect;
    private View mConnected;
    private View mCancel;

    public AttendeeItemOutboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mConnect = findViewById(R.id.connectAction);
        mConnected = findViewById(R.id.connected);
        mCancel = findViewById(R.id.cancelAction);

        // The connected indicator doubles as the entry point for removing the connection.
        mConnected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeConnection();
            }
        });
    }

    @Override
    public void setView(PublicUser attendee) {
        // All three controls are hidden first so a rebound row never keeps a control from its
        // previous user.
        mConnect.setVisibility(View.GONE);
        mConnected.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);

        // The current user's own row shows no control at all.
        if(!AccountUtil.isCurrentUser(getContext(),attendee)) {
            switch (attendee.getStatus()) {
                case "outbound":
                    mCancel.setVisibility(View.VISIBLE);
                    break;
                case "active":
                    mConnected.setVisibility(View.VISIBLE);
                    break;
                // Inbound requests get no outbound control here.
                case "inbound":
                    break;
                // Any other status, including an empty one after a removal, offers connect.
                default:
                    mConnect.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // While loading, every action control is hidden and only the spinner shows.
        if ( loading ) {
            AttendeeItemOutboundActionView.this.getmConnectActionView().setVisibility(View.GONE);

            AttendeeItemOutboundActionView.this.getCancelActionView().setVisibility(View.GONE);

            AttendeeItemOutboundActionView.this.mConnected.setVisibility(View.GONE);

            AttendeeItemOutboundActionView.this.getLoadingView().setVisibility(View.VISIBLE);

        }
        else {
            // Ending loading only hides the spinner; the action controls stay hidden until setView
            // runs again for the user.
            AttendeeItemOutboundActionView.this.getLoadingView().setVisibility(View.GONE);
        }
    }

    public void removeConnection() {
        PublicUser user = getUser();
        String status = user.getStatus();

        String gbst = SessionState.getInstance(mActivity).getData();
        // Removal needs a non-empty session token, an "active" status and a ConnectionUser,
        // because only that type carries the connection id. Otherwise the tap does nothing and no
        // dialog appears.
        if (!TextUtils.isEmpty(gbst) && "active".equals(status) && user instanceof ConnectionUser) {
            final ConnectionUser connectionUser = (ConnectionUser) user;
            // Built once outside the dialog callback, as the "GBST " scheme prefix followed by the
            // session token.
            final String gbstHeader = "GBST " + gbst;
            new AlertDialog.Builder(mActivity)
                    .setMessage(getContext().getResources().getString(R.string.REMOVE_CONNECTION_QUESTION))
                    .setPositiveButton(getContext().getResources().getString(R.string.REMOVE),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Set before the request so the controls cannot be tapped
                                    // again while it is in flight.
                                    setLoading(true);

                                    UserConnectionApi api = ApiUtil.newRetrofit2Api(mActivity, UserConnectionApi.class);
                                    api.removeConnection(gbstHeader, connectionUser.getConnectionId()).enqueue(new Callback<Response>() {
                                        @Override
                                        public void onResponse(retrofit.Response<Response> response) {
                                            // A non-success HTTP response is handled like a
                                            // network failure: the spinner stops, a toast appears,
                                            // and the status stays unchanged.
                                            if (!response.isSuccess()) {
                                                setLoading(false);
                                                ToastUtil.showToastBottom(mLoadingView.getContext(), R.string.ERROR_CHECK_CONNECTION);
                                                return;
                                            }
                                            // Only a successful response clears the status and
                                            // updates listeners.
                                            EventBus.getDefault().postSticky(new ConnectionChangedEvent());
                                            // The captured user is updated, and the row redrawn only if
                                            // still bound to it, because the view may have been rebound
                                            // to another user while the request ran.
                                            connectionUser.setStatus("");
                                            if (getUser() == connectionUser) {
                                                postPublicUserUpdate(connectionUser);
                                            }

                                            // Stops the spinner after the status change is
                                            // applied, so setView has already placed the connect
                                            // control.
                                            setLoading(false);
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            setLoading(false);
                                            ToastUtil.showToastBottom(mLoadingView.getContext(), R.string.ERROR_CHECK_CONNECTION);
                                        }
                                    });
                                }
                            })
                    .setNegativeButton(getContext().getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                        // Declining sends no request; the dialog is dismissed and the loading
                        // state reset.
                        public void onClick(DialogInterface dialog, int id) {
                            setLoading(false);
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onActionConnectClick() {
        // Connecting is allowed directly only for a logged-in user attending the current guide.
        // The guide id is narrowed to int for the attendance lookup.
        if(SessionState.getInstance(getContext()).isUserLoggedIn() && GlobalsUtil.GUIDE_ID != 0 &&
                CurrentUserAttendingEvents.getInstance().getAttendance((int)GlobalsUtil.GUIDE_ID)) {
            onAction(mUser);
        } else {
            // The sticky event asks for the check-in banner to be shown before the parent handles
            // the click.
            EventBus.getDefault().postSticky(new ToggleCheckInBannerEvent(true));
            super.onActionConnectClick();
        }
    }
}
