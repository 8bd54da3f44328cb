package com.sydato.android.controller;

/**
 * Told when a user in a list of users is tapped.
 */
public interface UserListener<T> {
    void onUserClicked(T user);
}
