/*
 * Entity for the signed-in user's profile row, mapped by CurrentUserDao and shown to other code as
 * a PublicUser. Once attached to a DaoSession it can delete, update or refresh its own row and
 * lazily load its linked ProviderAccount rows, which stay cached on the instance until they are
 * reset or replaced. lastStatus is a display value that lives only in memory.
 */
package com.sydato.android;

import android.content.Context;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.LocaleUtil;
import de.greenrobot.dao.DaoException;
import java.util.List;

/**
 * The signed-in user; at most one row.
 */
public class CurrentUser implements PublicUser {

    /**
     * String key of the row; getProviderAccountList queries the linked accounts by it, so changing
     * it after a load leaves the cached list stale.
     */
    private String id;
    private String idLegacy;
    private String email;
    private String firstName;
    private String lastName;
    private String gender;
    private String status;
    private String avatarUrl;
    private String coverUrl;
    private String company;
    private String position;
    private String contactEmail;
    private String phoneNumber;
    private String website;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CurrentUserDao myDao;

    /**
     * Cached linked accounts; null means not loaded, so the next getProviderAccountList call
     * queries the database.
     */
    private List<ProviderAccount> providerAccountList;

    public CurrentUser() {
    }

    public CurrentUser(String id) {
        this.id = id;
    }

    /**
     * Leaves the DAO session unset, so the instance stays detached until __setDaoSession is
     * called.
     */
    public CurrentUser(String id, String idLegacy, String email, String firstName, String lastName, String gender, String status, String avatarUrl, String coverUrl, String company, String position, String contactEmail, String phoneNumber, String website) {
        this.id = id;
        this.idLegacy = idLegacy;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.status = status;
        this.avatarUrl = avatarUrl;
        this.coverUrl = coverUrl;
        this.company = company;
        this.position = position;
        this.contactEmail = contactEmail;
        this.phoneNumber = phoneNumber;
        this.website = website;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null as well, and delete, update and
        // refresh then throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCurrentUserDao() : null;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getIdLegacy() {
        return idLegacy;
    }

    public void setIdLegacy(String idLegacy) {
        this.idLegacy = idLegacy;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    @Override
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<ProviderAccount> getProviderAccountList() {
        // The first check runs without the lock, so a list that is already cached is returned
        // cheaply.
        if (providerAccountList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs without holding the lock, so two threads may both query. The check
            // under the lock keeps only the first stored result, and the method returns the field,
            // not this thread's copy.
            List<ProviderAccount> providerAccountListNew = daoSession.getProviderAccountDao()._queryCurrentUser_ProviderAccountList(id);
            synchronized (this) {
                if (providerAccountList == null) {
                    providerAccountList = providerAccountListNew;
                }
            }
        }
        return providerAccountList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetProviderAccountList() {
        // Only clears the cache; the linked rows in the database are not touched.
        providerAccountList = null;
    }

    /**
     * delete, update and refresh need the entity attached through __setDaoSession; on a detached
     * instance they throw DaoException instead of acting.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Status shown in lists; not stored. */
    private transient String lastStatus;

    @Override
    public String getName(Context context) {
        // Formatting is left to LocaleUtil with the context, so the order and spacing of first and
        // last name follow it.
        return LocaleUtil.getName(context, firstName, lastName);
    }

    @Override
    public String getLastStatus() {
        return lastStatus;
    }

    @Override
    public void setLastStatus(String lastStatus) {
        this.lastStatus = lastStatus;
    }

    /** Replaces the cached linked accounts without touching the database. */
    public synchronized void setProviderAccountList(List<ProviderAccount> providerAccountList) {
        // Neither queries nor resets first: the given list becomes the cache as it is, and passing
        // null makes the next getter call query again.
        this.providerAccountList = providerAccountList;
    }

}
