/*
 * Sends one block or unblock for a user to the server, then marks that entry synced in persistence
 * and returns the same args as its result. On a retryable or unrecoverable transport error, or on
 * a failure while marking, it records a TaskError and returns null without marking the entry
 * synced. The sync master re-runs a task whose state returns to ready.
 */
package com.calroto.sdk.internal.policy;

import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.sdk.internal.utils.Logging;
import com.calroto.taskqueue.task.BaseTask;
import com.calroto.taskqueue.task.TaskError;
import com.calroto.transport.model.TransportClient;
import com.calroto.transport.model.TransportException;

public class PostPolicyTask extends BaseTask<PostPolicyTask.PostPolicyArgs, PostPolicyTask.PostPolicyArgs> {
	/**
	 * Serves as both the input and the result, and the result reaches
	 * PolicyManager.onPolicyPostResult.
	 */
	final static class PostPolicyArgs {
        public String userId;
        public Boolean block;
    }

    private final TransportClient transport;
    private final SyncPersistence persistence;

    public PostPolicyTask(TransportClient transport,
                          SyncPersistence persistence,
                          PostPolicyArgs arg) {
        super(arg);
        this.transport = transport;
        this.persistence = persistence;
    }

    @Override
    protected PostPolicyArgs execute(PostPolicyArgs arg) throws Exception {
        // Both fields must be set, and because block is a Boolean an unset value is null rather
        // than false.
        if (arg.userId == null || arg.block == null) {
            throw new IllegalArgumentException("Expected 2 arguments but got " + arg.toString());
        }

        final String userId = arg.userId;
        final Boolean block = arg.block;
        if (userId == null || block == null) {
            throw new IllegalArgumentException("Expected valid policy but got " + userId);
        }

        //Send it to the server
        try {
            if (block) {
                Logging.logMessage("Telling the server to block: " + userId);
                transport.blockUser(userId);
            } else {
                Logging.logMessage("Telling the server to unblock: " + userId);
                transport.unblockUser(userId);
            }
        } catch (TransportException ex) {
            switch (ex.getErrorType()) {
                case RETRYABLE_RECERTIFIABLE:
                case RETRYABLE_CHALLENGE:
                case RETRYABLE_UNKNOWN:
                    setError(new TaskError(this, userId, ex.getMessage(), ex));
                    return null;
                case UNRECOVERABLE:
                    setError(new TaskError(this, userId, ex.getMessage(), ex));
                    return null;
                // Any other error type leaves the switch, and the entry is then marked synced just
                // as after a successful call.
                default:
                    break;
            }
        }

        //Persist the result
        try {
            if (block) {
                persistence.markBlockSynced(userId);
            } else {
                persistence.markUnblockSynced(userId);
            }
        } catch (LayerException e) {
            setError(new TaskError(this, userId, e.getMessage(), e));
            return null;
        }

        return arg;
    }
}
