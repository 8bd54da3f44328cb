package com.calroto.sdk.internal.policy;

import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.sdk.policy.Policy;
import com.calroto.taskqueue.SyncMaster;
import com.calroto.taskqueue.executor.TaskExecutor;
import com.calroto.taskqueue.task.Task;
import com.calroto.transport.model.TransportClient;

import java.util.List;

public class PolicySyncMaster extends SyncMaster {
    private final TransportClient transport;
    private final SyncPersistence persistence;
    private final PolicyManager policyManager;

    public PolicySyncMaster(TaskExecutor executor,
                            TransportClient transport,
                            SyncPersistence persistence,
                            PolicyManager PolicyManager) {
        super(executor);
        this.transport = transport;
        this.persistence = persistence;
        this.policyManager = PolicyManager;

    }

    /**
     * Queues a post task for every unsynced block and unblock, or a fetch of the
     * server's block list when there are none, then runs the new tasks.
     */
    @Override
    public final boolean start() {
        // Pending local changes are always posted before any fetch, so a fetched list never races
        // an unposted change from the same run.
        List<String> blockList = persistence.getUnsyncedBlocks();
        List<String> unblockList = persistence.getUnsyncedUnblocks();

        if (!blockList.isEmpty()) {
            for (String userId : blockList) {
                PostPolicyTask.PostPolicyArgs arg = new PostPolicyTask.PostPolicyArgs();
                arg.userId = userId;
                arg.block = true;
                PostPolicyTask policyTask = new PostPolicyTask(transport, persistence, arg);
                addTasks(new Task[]{policyTask.asTask()});
            }
        }

        if (!unblockList.isEmpty()) {
            for (String userId : unblockList) {
                PostPolicyTask.PostPolicyArgs arg = new PostPolicyTask.PostPolicyArgs();
                arg.userId = userId;
                arg.block = false;
                PostPolicyTask policyTask = new PostPolicyTask(transport, persistence, arg);
                addTasks(new Task[]{policyTask.asTask()});
            }
        }

        // The server list is fetched only when nothing is pending; after posts complete, the next
        // runSync call does the fetch.
        if (blockList.isEmpty() && unblockList.isEmpty()) {
            GetPoliciesTask getPoliciesTask = new GetPoliciesTask(transport, persistence, null);
            addTasks(new Task[]{getPoliciesTask.asTask()});
        }

        boolean started = false;
        // With no tasks queued, the master completes at once with STATE_COMPLETE and returns false.
        if (getTasks().isEmpty()) {
            onComplete(Task.STATE_COMPLETE);
        } else {
            for (Task task : getTasks()) {
                // Only tasks in STATE_READY are run here; others queued earlier are left to their
                // own state changes.
                if (task.getState() == Task.STATE_READY) {
                    runTask(task);
                }
            }
            started = true;
        }

        return started;
    }

    @Override
    protected final void onTaskStateChanged(Task task, int newState) {
        // A task that moves back to STATE_READY is run again, which is how retried tasks get
        // re-executed.
        if (newState == Task.STATE_READY) {
            runTask(task);
        } else if (task instanceof GetPoliciesTask) {
            // Only a completed fetch updates policies; a failed fetch sets an error and is ignored
            // here.
            if (newState == Task.STATE_COMPLETE) {
                List<Policy> remotePolicyList = ((GetPoliciesTask)task).getResult();
                policyManager.applyRemotePolicies(remotePolicyList);
            }
        } else if (task instanceof PostPolicyTask) {
            if (newState == Task.STATE_COMPLETE) {
                policyManager.onPolicyPostResult(((PostPolicyTask)task).getResult());
            }
        }
    }
}
