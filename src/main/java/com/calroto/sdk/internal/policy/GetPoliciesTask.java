/*
 * Fetches the server's map of blocked users and turns each user ID into a BLOCK policy, returning
 * the list as the task's result. A null result means there was no transport or the fetch failed,
 * and a failure is recorded as a TaskError rather than thrown.
 */
package com.calroto.sdk.internal.policy;

import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.sdk.internal.utils.Logging;
import com.calroto.sdk.policy.Policy;
import com.calroto.taskqueue.task.BaseTask;
import com.calroto.taskqueue.task.TaskError;
import com.calroto.transport.model.TransportClient;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 * Reads Block List from the server
 */
public class GetPoliciesTask extends BaseTask<Void, List<Policy>> {
    private final TransportClient transport;
    private final SyncPersistence persistence;

    public GetPoliciesTask(TransportClient transport,
                           SyncPersistence persistence,
                           Void fetchParameters) {
        // The task argument is always null, and fetchParameters is not stored.
        super(null);
        this.transport = transport;
        this.persistence = persistence;
    }

    @Override
    protected List<Policy> execute(Void fetchParameters) throws Exception {
        LinkedList<Policy> blockList;

        if (transport == null) {
            blockList = null;
        } else {
            blockList = new LinkedList<>();
            try {
                final Map<String, Date> blockedUsers = transport.getBlockedUsers();

                if (blockedUsers != null) {
                    // Only the map's keys are used, and the Date values are dropped.
                    for (final String userId : blockedUsers.keySet()) {
                        Logging.log(2,"Server says to block: " + userId);
                        blockList.add(new PolicyImpl(Policy.PolicyType.BLOCK, userId));
                    }
                }
            } catch (Exception ex) {
                setError(new TaskError(this, fetchParameters, ex.getMessage(), ex));
                // A partial list is discarded so that a half-read fetch is never returned, and
                // applyRemotePolicies returns early on null.
                blockList = null;
            }
        }
        return blockList;
    }
}
