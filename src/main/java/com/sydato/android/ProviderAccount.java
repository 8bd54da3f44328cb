/*
 * Plain data holder for one linked social account, with a no-argument constructor, an id-only
 * constructor, a full constructor and a getter and setter per field. ProviderAccountDao builds
 * instances from PROVIDER_ACCOUNT rows through the full constructor and writes them back through
 * the getters. The DAO also sets the id after an insert.
 */
package com.sydato.android;

/**
 * A social account linked to the current user.
 */
public class ProviderAccount {

    /**
     * Maps to the _id INTEGER PRIMARY KEY column. It may be null before the first insert;
     * ProviderAccountDao.updateKeyAfterInsert then fills it with the new row id.
     */
    private Long id;
    /**
     * The USER_ID column that ProviderAccountDao._queryCurrentUser_ProviderAccountList filters on
     * to collect one user's accounts.
     */
    private String userId;
    private String uuid;
    private String provider;
    private String name;
    private String email;
    private String screenName;
    private String url;
    private String profileLink;
    private String profilePicture;

    public ProviderAccount() {
    }

    public ProviderAccount(Long id) {
        this.id = id;
    }

    /**
     * Parameter order equals the column order 0 to 9 that ProviderAccountDao.readEntity passes, so
     * reordering parameters here silently swaps fields read from the database.
     */
    public ProviderAccount(Long id, String userId, String uuid, String provider, String name, String email, String screenName, String url, String profileLink, String profilePicture) {
        this.id = id;
        this.userId = userId;
        this.uuid = uuid;
        this.provider = provider;
        this.name = name;
        this.email = email;
        this.screenName = screenName;
        this.url = url;
        this.profileLink = profileLink;
        this.profilePicture = profilePicture;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProfileLink() {
        return profileLink;
    }

    public void setProfileLink(String profileLink) {
        this.profileLink = profileLink;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

}
