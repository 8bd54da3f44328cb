/*
 * Shows accept and decline buttons for a user whose connection status is "inbound" and hides
 * itself for any other status. refresh binds the user and must run before any click, because the
 * click handlers read that user's status. Accepting sends an authenticated Retrofit call and, when
 * the response has a body, marks the user active with the returned connection id. Declining asks
 * for confirmation and then runs a CancelInvitationAction that clears the status. Successful
 * changes reach the registered PublicUserListener and are announced with a sticky
 * ConnectionChangedEvent.
 */
package com.sydato.android.app.activity.attendees;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connection.invitation.InvitationApi;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnection;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.action.CancelInvitationAction;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.model.PublicUser;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class InboundActionView extends LinearLayout {

    private View mAcceptAction;
    private View mDeclineAction;
    /**
     * The user currently bound by refresh; the asynchronous callbacks compare against it to detect
     * that the view was rebound.
     */
    private PublicUser mUser;
    private PublicUserListener mPublicUserListener;

    /**
     * Set from the layout in onFinishInflate and replaced by setLoadingView; while it is null,
     * setLoading does nothing.
     */
    private View mLoadingView;

    private OnClickListener mAcceptClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            acceptInvite(mUser);
        }
    };

    private OnClickListener mDeclineClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            declineInvite(mUser);
        }
    };

    public InboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh(PublicUser user) {
        mUser = user;
        setView(user);
    }

    public void setPublicUserListener(PublicUserListener listener) {
        mPublicUserListener = listener;
    }

    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
    }

    /**
     * Swaps the two buttons for the loading view and back, and assumes onFinishInflate has already
     * found both buttons.
     */
    public void setLoading(boolean isLoading) {
        if (mLoadingView != null) {
            if (isLoading) {
                mAcceptAction.setVisibility(GONE);
                mDeclineAction.setVisibility(GONE);
                mLoadingView.setVisibility(VISIBLE);
            } else {
                mAcceptAction.setVisibility(VISIBLE);
                mDeclineAction.setVisibility(VISIBLE);
                mLoadingView.setVisibility(GONE);
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mAcceptAction = findViewById(R.id.actionAccept);
        mAcceptAction.setOnClickListener(mAcceptClickListener);

        mDeclineAction = findViewById(R.id.actionDecline);
        mDeclineAction.setOnClickListener(mDeclineClickListener);

        mLoadingView = findViewById(R.id.loadingView);
    }

    /**
     * Only the exact lower-case status "inbound" shows the view; a null status hides it, because
     * equals is called on the literal.
     */
    private void setView(PublicUser user) {
        String status = user.getStatus();

        if ("inbound".equals(status)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    private void acceptInvite(PublicUser user) {
        final String status = user.getStatus();

        // Acts only on an inbound ConnectionUser, because the request needs its connection id;
        // other users are ignored without feedback.
        if ("inbound".equals(status) && user instanceof ConnectionUser) {
            setLoading(true);

            final ConnectionUser connectionUser = (ConnectionUser) user;
            InvitationApi invitationApi = ApiUtil.newRetrofit2Api(getContext(), InvitationApi.class);

            String sessionToken = SessionState.getInstance(getContext()).getData();
            // The header value is built from the stored session token and is passed as the first
            // argument of acceptInvitation.
            String authHeader = "GBST " + sessionToken;

            Call<UserConnection> call = invitationApi.acceptInvitation(
                    authHeader, connectionUser.getConnectionId());
            // enqueue runs the request off the main thread; with Retrofit on Android the callbacks
            // are delivered on the main thread, so they may update views.
            call.enqueue(new Callback<UserConnection>() {

                @Override
                public void onResponse(Response<UserConnection> response) {
                    setLoading(false);

                    // A response without a body, such as one with an error status, only clears
                    // loading and shows no message.
                    UserConnection connection = response.body();
                    if(null != connection) {
                        connectionUser.setStatus("active");
                        connectionUser.setConnectionId(connection.id);

                        // The row is redrawn only if still bound to this user; it may
                        // have been rebound to another while the request ran.
                        if (mUser == connectionUser) {
                            refresh(connectionUser);
                            postPublicUserUpdate(connectionUser);
                        }
                    }
                }

                // Network or conversion failures clear loading and show a connection-error toast.
                @Override
                public void onFailure(Throwable t) {
                    setLoading(false);
                    ToastUtil.showToastBottom(getContext(), getResources().getString(R.string.ERROR_CHECK_CONNECTION));
                }
            });
        }
    }

    private void declineInvite(final PublicUser user) {
        final String status = user.getStatus();

        if ("inbound".equals(status) && user instanceof ConnectionUser) {
            final ConnectionUser connectionUser = (ConnectionUser) user;

            // Created before the dialog, so the connection id is fixed at the moment the user
            // confirms.
            final CancelInvitationAction cancelInvitationAction = new CancelInvitationAction(getContext(), connectionUser.getConnectionId());
            new AlertDialog.Builder(getContext())
                .setMessage(getContext().getResources().getString(R.string.CANCEL_CONNECT_REQUEST))
                .setPositiveButton(getContext().getResources().getString(R.string.CANCEL_REQUEST), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The action reports back through onSuccess or onError, and both restore
                        // the buttons.
                        cancelInvitationAction.run(new ActionResponseCallback() {

                            @Override
                            public void onSuccess() {
                                setLoading(false);

                                // The captured user is updated, and the row redrawn only if
                                // still bound to it, because the view may have been rebound to
                                // another user while the request ran.
                                connectionUser.setStatus("");
                                if (mUser == connectionUser) {
                                    postPublicUserUpdate(connectionUser);
                                }

                                // Posted on every success, including when the view was rebound and
                                // postPublicUserUpdate was skipped.
                                EventBus.getDefault().postSticky(new ConnectionChangedEvent());
                            }

                            @Override
                            public void onError() {
                                setLoading(false);

                                // The status is left unchanged on error, so the buttons still
                                // apply to the bound user.
                                ToastUtil.showToastBottom(getContext(), getResources().getString(R.string.ERROR_CHECK_CONNECTION));
                            }
                        });
                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.CLOSE), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closing the dialog sends no request.
                        dialog.cancel();
                    }
                })
                .show();
        }
    }

    /**
     * Copies the bound user's last status onto the updated user, using "" when it is null or
     * empty, then notifies the listener and posts a sticky ConnectionChangedEvent. For example, a
     * bound user whose last status is null gives the updated user "". Nothing happens when no
     * listener is set.
     */
    private void postPublicUserUpdate(PublicUser publicUser) {
        if (mPublicUserListener != null && publicUser != null) {
            if (mUser != null) {
                String lastStatus = !TextUtils.isEmpty(mUser.getLastStatus()) ? mUser.getLastStatus() : "";
                publicUser.setLastStatus(lastStatus);
            }

            mPublicUserListener.onPublicUserUpdated(publicUser);
            EventBus.getDefault().postSticky(new ConnectionChangedEvent());
        }
    }
}
