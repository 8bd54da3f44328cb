/*
 * Holds the in-memory set of BLOCK policies, changes it on local block and unblock calls, and
 * reconciles it with the server's block list. A local change updates the set and notifies
 * listeners at once under the lock, then persists the change and starts a sync on the executor. A
 * sync posts each unsynced block or unblock, or fetches the remote list when none is pending, and
 * that list comes back through applyRemotePolicies.
 */
package com.calroto.sdk.internal.policy;

import com.calroto.sdk.internal.LayerSession;
import com.calroto.sdk.internal.utils.Logging;
import com.calroto.sdk.policy.Policy;
import com.calroto.taskqueue.executor.NamedTaskExecutor;
import com.calroto.taskqueue.executor.TaskExecutor;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PolicyManager {
    private final TaskExecutor executor;
    private final LinkedHashSet<Policy> policies;
    private final List<PolicyManagerChangeListener> listeners;
    private final ReentrantLock lock;
    private final LayerSession session;

    /**
     * Starts with an empty set and starts a sync at once, so policies appear only after a fetched
     * remote list is applied.
     */
    public PolicyManager(LayerSession session) {
        executor = new NamedTaskExecutor("PolicyExecutor", 5, TimeUnit.SECONDS);
        listeners = new LinkedList<>();
        lock = new ReentrantLock(true);

        try {
            Logging.enter();
            lock.lock();
            policies = new LinkedHashSet<Policy>();
            this.session = session;

            //Query the server for any policy changes
            runSync();
        } finally {
            lock.unlock();
            Logging.exit();
        }
    }

    public final void addChangeListener(PolicyManagerChangeListener listener) {
        listeners.add(listener);
    }

    public final LinkedHashSet<Policy> getPolicies() {
        // Returns a copy, so callers can iterate or change it without touching the manager's set.
        return new LinkedHashSet<Policy>(policies);
    }

    /**
     * Adds a BLOCK policy and returns true, or returns false when the policy is already present or
     * is not of type BLOCK, leaving the set unchanged.
     */
    public final Boolean blockUser(final Policy policy) {
        Logging.enter();
        try {
            lock.lock();
            if (!policies.contains(policy)) {
                if (policy.getPolicyType() == Policy.PolicyType.BLOCK) {
                    // Snapshots before and after the change give listeners both states, for
                    // example [A] then [A, B] when blocking B.
                    final List<Policy> oldList = new LinkedList<Policy>(policies);
                    policies.add(policy);
                    final List<Policy> newList = new LinkedList<Policy>(policies);

                    executor.execute(new Runnable() {
                        @Override
                        public final void run() {
                            // Persistence and the follow-up sync run later on the executor, so the
                            // listeners below hear of the change before it is stored or posted.
                            session.getSyncPersistence().persistBlock(policy.getSentByUserID(), false);
                            runSync();
                        }
                    });

                    //Notify everyone that the policy changed
                    for (PolicyManagerChangeListener listener : listeners) {
                        listener.onPoliciesChanged(oldList, newList);
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } finally {
            lock.unlock();
        }
        Logging.exit();
        return true;
    }

    /**
     * Works like blockUser in reverse, removing a present BLOCK policy and returning true, or
     * returning false when the policy is absent or of another type.
     */
    public final Boolean unblockUser(final Policy policy) {
        Logging.enter();
        try {
            lock.lock();
            if (policies.contains(policy)) {
                if (policy.getPolicyType() == Policy.PolicyType.BLOCK) {
                    final List<Policy> oldList = new LinkedList<Policy>(policies);
                    policies.remove(policy);
                    final List<Policy> newList = new LinkedList<Policy>(policies);

                    executor.execute(new Runnable() {
                        @Override
                        public final void run() {
                            session.getSyncPersistence().persistUnblock(policy.getSentByUserID(), false);
                            runSync();
                        }
                    });

                    //Notify everyone that the policy changed
                    for (PolicyManagerChangeListener listener : listeners) {
                        listener.onPoliciesChanged(oldList, newList);
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } finally {
            lock.unlock();
        }
        Logging.exit();
        return true;
    }

    public final void cancelPendingTasks() { executor.cancelAll(); }

    /**
     * Cancels pending tasks, shuts the executor down, purges it and drops every listener, so no
     * later change is reported.
     */
    public final void destroy() {
        executor.cancelAll();
        executor.shutdown();

        executor.purge();
        listeners.clear();
    }

    private static LinkedHashSet<Policy> toPolicySet(final List<String> blockedUserIds) {
        LinkedHashSet<Policy> toReturn = new LinkedHashSet<>();
        for (String userId : blockedUserIds) {
            PolicyImpl policy = new PolicyImpl(Policy.PolicyType.BLOCK, userId);
            toReturn.add(policy);
        }
        return toReturn;
    }

    /**
     * Skips null policies and policies with a null user ID, while the linked set keeps first-seen
     * order and drops repeated IDs.
     */
    public static Set<String> toUserIds(LinkedHashSet<Policy> policies) {
        LinkedHashSet<String> toReturn = new LinkedHashSet<>();
        for (Policy policy : policies) {
            if (policy != null) {
                if (policy.getSentByUserID() != null) {
                    toReturn.add(policy.getSentByUserID());
                }
            }
        }
        return toReturn;
    }

    /**
     * Merges a fetched remote block list into the local set, and a null list means the fetch
     * failed and changes nothing.
     */
    final void applyRemotePolicies(final List<Policy> remoteBlockList) {
        if (remoteBlockList == null) {
            return;
        }

        LinkedHashSet<Policy> remotePolicySet = new LinkedHashSet<>(remoteBlockList);
        final List<Policy> oldList;
        final List<Policy> newList;
        try {
            lock.lock();

            if (remoteBlockList.isEmpty() && policies.isEmpty()) {
                return;
            }

            // The comparison uses set equality, which rests on how Policy implements equals and
            // hashCode.
            if (!remotePolicySet.equals(policies)) {
                LinkedHashSet<Policy> toBlockSet = new LinkedHashSet<>(remotePolicySet);
                LinkedHashSet<Policy> toUnblockSet = new LinkedHashSet<>(policies);
                // For example, local {A, B} and remote {B, C} give toBlockSet {C} and toUnblockSet
                // {A}.
                toBlockSet.removeAll(policies);
                toUnblockSet.removeAll(remotePolicySet);

                LinkedHashSet<Policy> unsyncedBlockSet = toPolicySet(session.getSyncPersistence().getUnsyncedBlocks());
                LinkedHashSet<Policy> unsyncedUnblockSet = toPolicySet(session.getSyncPersistence().getUnsyncedUnblocks());
                // Pending local changes win over the server: a remote block of a user with an
                // unsynced local unblock is dropped, and so is a remote unblock of a user with an
                // unsynced local block, so if A is an unsynced block, toUnblockSet becomes empty.
                toBlockSet.removeAll(unsyncedUnblockSet);
                toUnblockSet.removeAll(unsyncedBlockSet);

                // When every difference is a pending local change, the set stays as it is and
                // listeners are not told.
                if (toBlockSet.isEmpty() && toUnblockSet.isEmpty()) {
                    Logging.log(2, "Nothing new in toBlockSet and toUnblockSet, bailing");
                    return;
                }

                //Persist the blocks AND unblocks that have not been added
                for (Policy block : toBlockSet) {
                    if (block != null) {
                        if (block.getSentByUserID() != null) {
                            Logging.log(2, "Persisting block for: " + block.getSentByUserID());
                            // Differences from the server are persisted with true, whereas
                            // blockUser and unblockUser pass false.
                            session.getSyncPersistence().persistBlock(block.getSentByUserID(), true);
                        }
                    }
                }

                for (Policy unblock : toUnblockSet) {
                    if (unblock != null) {
                        if (unblock.getSentByUserID() != null) {
                            Logging.log(2, "Persisting unblock for: " + unblock.getSentByUserID());
                            session.getSyncPersistence().persistUnblock(unblock.getSentByUserID(), true);
                        }
                    }
                }

                //Notify everyone that the policy changed
                oldList = new LinkedList<>(policies);
                // Local state takes the server differences, keeping pending local changes, after the
                // differences have been persisted.
                policies.removeAll(toUnblockSet);
                // Continuing the example, the set becomes {B, C}, or {A, B, C} when A is an
                // unsynced local block.
                policies.addAll(toBlockSet);
                newList = new LinkedList<>(policies);

                for (PolicyManagerChangeListener listener : listeners) {
                    listener.onPoliciesChanged(oldList, newList);
                }
            } else {
                //Abandon because everything is in sync
                return;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called by the sync master when a post task completes, and each listener is told only that a
     * post finished, not which user it was for.
     */
    final void onPolicyPostResult(PostPolicyTask.PostPolicyArgs arg) {
        //Notify everyone that a policy post completed
        for (final PolicyManagerChangeListener listener : listeners) {
            final String userId = arg.userId;
            final boolean block = arg.block;
            listener.onPolicyPostCompleted();
        }
    }

    /**
     * Each call builds a fresh sync master on the shared executor, which decides from the
     * persisted unsynced lists whether to post changes or fetch the remote list.
     */
    public final void runSync() {
        //Create a sync master to keep things in sync
        PolicySyncMaster syncMaster = new PolicySyncMaster(executor, session.getTransport(), session.getSyncPersistence(), this);
        syncMaster.start();
    }

    public interface PolicyManagerChangeListener {
        void onPoliciesChanged(List<Policy> oldPolicies, List<Policy> newPolicies);

        void onPolicyPostCompleted();
    }
}
