/*
 * Holds a server response whose data section carries the current user; getAccounts reads the
 * provider accounts from that user, so it needs the user to be set, since it dereferences it.
 */
package com.sydato.android.model;

import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;

import java.util.List;

public class UserProfileResponse extends ServerResponseImpl {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        protected CurrentUser user;

        public CurrentUser getUser() {
            return user;
        }

        public void setUser(CurrentUser user) {
            this.user = user;
        }

        public List<ProviderAccount> getAccounts() { return user.getProviderAccountList(); }
    }

}
