/*
 * A value object for one policy: a type and the user it concerns, both fixed at construction.
 * equals and hashCode compare both fields, and a null user equals only another null, so policies
 * can key hash sets and maps. toString joins the two with a colon.
 */
package com.calroto.sdk.internal.policy;

import com.calroto.sdk.policy.Policy;

/** Policies are equal when type and user are, so a user is blocked once. */
public class PolicyImpl extends Policy {
    private final PolicyType policyType;
    private final String userId;

    public PolicyImpl(PolicyType policyType, String userId) {
        this.policyType = policyType;
        this.userId = userId;
    }

    @Override
    public PolicyType getPolicyType() {
        return policyType;
    }

    @Override
    public String getSentByUserID() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PolicyImpl)) return false;
        PolicyImpl p = (PolicyImpl) o;
        return policyType == p.policyType && (userId == null ? p.userId == null : userId.equals(p.userId));
    }

    @Override
    public int hashCode() {
        return 31 * (policyType == null ? 0 : policyType.hashCode()) + (userId == null ? 0 : userId.hashCode());
    }

    @Override
    public String toString() {
        return policyType + ":" + userId;
    }
}
