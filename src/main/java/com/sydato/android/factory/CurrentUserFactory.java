/*
 * Converts a connection-layer UserProfile, with its list of UserAccount entries, into a
 * CurrentUser holding ProviderAccount objects. createuser copies the profile fields one by one and
 * passes the account list to a private helper, which hands each element to
 * ProviderAccountFactory.createProviderAccount.
 */
package com.sydato.android.factory;

import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;
import com.sydato.android.app.activity.attendees.connection.UserAccount;
import com.sydato.android.app.activity.attendees.connection.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class CurrentUserFactory {

    /**
     * Always returns a new CurrentUser, and a null profile yields one with no fields set. Status
     * is set to an empty string rather than taken from the profile, and the provider list is reset
     * before the converted accounts are set.
     */
    public static CurrentUser createuser(UserProfile userProfile) {
        CurrentUser localUser = new CurrentUser();
        if (userProfile != null) {
            localUser.setId(userProfile.id);
            localUser.setIdLegacy(userProfile.idLegacy);
            localUser.setFirstName(userProfile.firstName);
            localUser.setLastName(userProfile.lastName);
            localUser.setAvatarUrl(userProfile.avatar);
            localUser.setCoverUrl(userProfile.cover);
            localUser.setGender(userProfile.gender);
            localUser.setStatus("");
            localUser.setEmail(userProfile.email);
            localUser.setPhoneNumber(userProfile.phoneNumber);
            localUser.setCompany(userProfile.company);
            localUser.setPosition(userProfile.position);
            localUser.setContactEmail(userProfile.contactEmail);
            localUser.setWebsite(userProfile.website);
            localUser.resetProviderAccountList();
            localUser.setProviderAccountList(userAccountListToProviderAccountList(userProfile.accounts));
        }
        return localUser;
    }

    /**
     * Keeps the size and order of the input, because a null element becomes an empty
     * ProviderAccount; a null list makes the for-each throw NullPointerException.
     */
    private static List<ProviderAccount> userAccountListToProviderAccountList(List<UserAccount> userAccountList) {
        List<ProviderAccount> providerAccountList = new ArrayList<>();
        for (UserAccount userAccount: userAccountList) {
            providerAccountList.add(ProviderAccountFactory.createProviderAccount(userAccount));
        }

        return providerAccountList;
    }
}
