/*
 * One user's profile as the connection APIs return it. ConnectionUser copies these fields one by
 * one, but it keeps the accounts list as the same list object.
 */
package com.sydato.android.app.activity.attendees.connection;

import java.util.List;

public class UserProfile {

    public String id;
    public String idLegacy;
    public String firstName;
    public String lastName;
    public String gender;
    public String avatar;
    public String cover;
    public String email;
    public String phoneNumber;
    public String company;
    public String position;
    public String contactEmail;
    public String website;
    public boolean verified;
    public boolean isStaff;

    public List<UserAccount> accounts;
}
