package com.sydato.android.model;

import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;

import java.util.List;

/**
 * Answer to signing in or creating a user: the session token ("gbst") and the user in "data".
 */
public class UserSignInResponse extends ServerResponseImpl {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String gbst;
        private CurrentUser user;

        public String getGbst() {
            return gbst;
        }

        public void setGbst(String gbst) {
            this.gbst = gbst;
        }

        public CurrentUser getUser() {
            return user;
        }

        public void setUser(CurrentUser user) {
            this.user = user;
        }

        /** Throws NullPointerException if user was never set. */
        public List<ProviderAccount> getAccounts() {
            return user.getProviderAccountList();
        }
    }
}
