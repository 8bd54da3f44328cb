/*
 * Wraps one stored registration status code and answers yes/no questions about it. Each predicate
 * matches exactly one code, so at most one is true at a time.
 */
package com.sydato.android.app.activity.guide.details;

/**
 * Reads the registration status kept on a schedule item: -1 a registration is pending, -2 an
 * unregistration is pending, 1 registered, 2 on the waitlist, 0 refused because the session is
 * full; anything else (3 for no status) means not registered.
 */
public class RegisterStatusViewModel {
    private final int status;

    public RegisterStatusViewModel(int status) {
        this.status = status;
    }

    /**
     * Code 3, or any value not listed, makes every method here return false.
     */
    public boolean isRegistering() {
        return status == -1;
    }

    public boolean isUnregistering() {
        return status == -2;
    }

    public boolean isRegistered() {
        return status == 1;
    }

    public boolean isWaitlisted() {
        return status == 2;
    }

    public boolean isEventFull() {
        return status == 0;
    }
}
