/*
 * Public policy model; subclasses give its type, whose only value is BLOCK, and the user id it
 * concerns.
 */
package com.calroto.sdk.policy;

/** A rule the authenticated user set about another user; BLOCK hides that user's messages. */
public abstract class Policy {
    public enum PolicyType {
        BLOCK
    }

    public abstract PolicyType getPolicyType();

    /** The user the policy is about. */
    public abstract String getSentByUserID();
}
