/*
 * Wraps the sign-in body's data, a profile-data subclass that adds the gbst session token. getData
 * is null when the body had no data.
 */
package com.sydato.android.model;

/**
 * Answer to signing in or creating a user: the session token ("gbst") and the user in "data".
 */
public class UserSignInResponse extends ServerResponseImpl {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The profile data with the session token, so a sign-in stores the profile like a profile
     * refresh does.
     */
    public static class Data extends UserProfileResponse.Data {
        private String gbst;

        public String getGbst() {
            return gbst;
        }

        public void setGbst(String gbst) {
            this.gbst = gbst;
        }
    }
}
