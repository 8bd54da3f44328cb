/*
 * Builds a ProviderAccount from a UserAccount by copying nine fields across; CurrentUserFactory
 * calls it once per account when converting a profile.
 */
package com.sydato.android.factory;

import com.sydato.android.ProviderAccount;
import com.sydato.android.app.activity.attendees.connection.UserAccount;

public class ProviderAccountFactory {

    /**
     * Never returns null: a null argument gives a ProviderAccount with none of the fields set, so
     * callers mapping a list get one result per element without null checks.
     */
    public static ProviderAccount createProviderAccount(UserAccount userAccount) {
        ProviderAccount providerAccount = new ProviderAccount();
        if (userAccount != null) {
            providerAccount.setId(userAccount.id);
            providerAccount.setUuid(userAccount.uuid);
            providerAccount.setName(userAccount.name);
            providerAccount.setProvider(userAccount.provider);
            providerAccount.setUrl(userAccount.url);
            providerAccount.setEmail(userAccount.email);
            providerAccount.setScreenName(userAccount.screenName);
            providerAccount.setProfilePicture(userAccount.profilePicture);
            providerAccount.setProfileLink(userAccount.profileLink);
        }

        return providerAccount;
    }
}
