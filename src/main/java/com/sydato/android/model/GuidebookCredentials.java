/*
 * Holds an account's email and password and renders them as query text through Credentials.query,
 * with the email pair first and the password pair second.
 */
package com.sydato.android.model;

/**
 * Email and password of a guidebook account.
 */
public class GuidebookCredentials extends Credentials {
    private final String email;
    private final String password;

    public GuidebookCredentials(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toQuery() {
        return query("email", email, "password", password);
    }
}
