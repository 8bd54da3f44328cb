/*
 * Carries the CurrentUser returned after a profile save, through a plain getter and setter.
 */
package com.sydato.android.model;

import com.sydato.android.CurrentUser;

public class SaveProfileResponse {

    protected CurrentUser currentUser;

    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(CurrentUser currentUser) {
        this.currentUser = currentUser;
    }

}
