/*
 * Background task that loads, as one list of ConnectionUser, the people found in the user's
 * connections and invitations. doInBackground fetches connections first and then invitations,
 * turns each into a ConnectionUser, and drops any the factory returns as null. With
 * includeOutbound false it then removes outbound invitations and sorts what is left. Otherwise the
 * list stays in fetch order, with connections before invitations. The Authorization header and the
 * user ids are captured once, in the constructor.
 */
package com.sydato.android.app.activity.attendees.connectionuser;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sydato.android.app.activity.attendees.connection.invitation.Invitation;
import com.sydato.android.app.activity.attendees.connection.invitation.InvitationApi;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnection;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnectionApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import retrofit.Response;

import support_retrofit.RetrofitError;

public class GetConnectionUsers extends AsyncTask<Void, Void, List<ConnectionUser>> {
    private final UserConnectionApi userConnectionApi;
    private final InvitationApi invitationApi;
    private final String gbst;
    private final String currentUserId;
    private final String currentUserIdLegacy;

    private Long guideId = null;

    private boolean includeOutbound = false;

    public GetConnectionUsers(Context context, boolean includeOutbound, Long guideId) {
        this.userConnectionApi = ApiUtil.newRetrofit2Api(context, UserConnectionApi.class);
        this.invitationApi = ApiUtil.newRetrofit2Api(context, InvitationApi.class);
        // Session data and user ids are read once, on the thread that builds the task, so later
        // changes to them do not affect this task.
        this.gbst = "GBST " + SessionState.getInstance(context).getData();
        this.currentUserId = CurrentUserState.getUserId(context);
        this.currentUserIdLegacy = CurrentUserState.getUserIdLegacy(context);

        this.includeOutbound = includeOutbound;
        this.guideId = guideId;
    }

    @Override
    protected List<ConnectionUser> doInBackground(Void... voids) {
        List<ConnectionUser> connectionUsers = new ArrayList<>();

        // Without a current user id, no request is made and the empty list is returned.
        if (!TextUtils.isEmpty(currentUserId)) {
            try {
                Response<List<UserConnection>> userConnectionResponse =
                        userConnectionApi.getConnections(gbst).execute();
                // A non-success response or a null body is skipped silently, so a failed
                // connections call still lets invitations load.
                if (userConnectionResponse.isSuccess() && userConnectionResponse.body() != null) {
                    List<UserConnection> userConnectionList = userConnectionResponse.body();
                    addUserConnections(userConnectionList, connectionUsers);
                }

                Response<List<Invitation>> invitationResponse =
                        invitationApi.getInvitations(gbst).execute();
                if (invitationResponse.isSuccess() && invitationResponse.body() != null) {
                    List<Invitation> invitationList = invitationResponse.body();
                    addUserInvitations(invitationList, connectionUsers);
                }
            } catch (IOException | RetrofitError ignored) {
                // An IOException or RetrofitError from either call throws away anything already
                // collected and returns an immutable empty list, which callers cannot add to.
                connectionUsers = Collections.emptyList();
                return connectionUsers;
            }

            // With includeOutbound true, the list is neither filtered nor sorted.
            if (!includeOutbound) {
                removeOutboundAndSort(connectionUsers);
            }
        }

        return connectionUsers;
    }

    /**
     * Iterator.remove deletes entries while iterating without a ConcurrentModificationException.
     * The sort then uses ConnectionUser.compareTo, which puts inbound invitations before active
     * connections.
     */
    private void removeOutboundAndSort(List<ConnectionUser> connectionUsers) {
        Iterator<ConnectionUser> iterator = connectionUsers.iterator();
        while (iterator.hasNext()) {
            ConnectionUser connectionUser = iterator.next();
            if ("outbound".equals(
                    connectionUser.getStatus())) {
                iterator.remove();
            }
        }

        Collections.sort(connectionUsers);
    }

    /**
     * A connection for which getConnectionProfile finds no other party yields null and is left
     * out.
     */
    private void addUserConnections(List<UserConnection> userConnectionList,
                                    List<ConnectionUser> connectionUsers) {
        for (UserConnection userConnection : userConnectionList) {
            ConnectionUser connectionUser = ConnectionUser.createConnectionUser(currentUserId,
                    currentUserIdLegacy, userConnection);
            if (connectionUser != null) {
                connectionUsers.add(connectionUser);
            }
        }
    }

    /**
     * An invitation that is missing ids or has no other party yields null and is skipped. Each
     * kept invitation is either inbound or outbound.
     */
    private void addUserInvitations(List<Invitation> invitationList,
                                    List<ConnectionUser> connectionUsers) {
        for (Invitation invitation : invitationList) {
            ConnectionUser connectionUser = ConnectionUser.createConnectionUser(currentUserId,
                    currentUserIdLegacy, invitation);
            if (connectionUser != null) {
                connectionUsers.add(connectionUser);
            }
        }
    }
}
