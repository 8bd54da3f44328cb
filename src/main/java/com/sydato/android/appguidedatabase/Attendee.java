/*
 * Entity for one attendee row. AttendeeDao reads and writes the twelve stored string fields
 * through the full constructor and the setters. The PublicUser methods add a display name and a
 * lastStatus that lives only in memory. Any field may be null, and id is the table's primary key.
 */
package com.sydato.android.appguidedatabase;

import android.content.Context;

import com.sydato.android.model.PublicUser;
import com.sydato.android.util.LocaleUtil;

/**
 * An attendee of a guide, kept in the guide's app_guide.db and refreshed by RefreshAttendees.
 */
public class Attendee implements PublicUser {

    /**
     * Primary key. AttendeeDao uses it as the entity key and returns it unchanged after an insert.
     */
    private String id;
    private String idLegacy;
    private String firstName;
    private String lastName;
    private String gender;
    private String status;
    private String avatarUrl;
    private String coverUrl;
    private String company;
    private String position;
    private String contactEmail;
    private String website;

    /**
     * The empty and id-only constructors leave every other field null.
     */
    public Attendee() {
    }

    public Attendee(String id) {
        this.id = id;
    }

    /**
     * Parameter order matches the cursor columns AttendeeDao.readEntity passes, 0 for id through
     * 11 for website. Reordering parameters here would silently swap stored columns.
     */
    public Attendee(String id, String idLegacy, String firstName, String lastName, String gender, String status, String avatarUrl, String coverUrl, String company, String position, String contactEmail, String website) {
        this.id = id;
        this.idLegacy = idLegacy;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.status = status;
        this.avatarUrl = avatarUrl;
        this.coverUrl = coverUrl;
        this.company = company;
        this.position = position;
        this.contactEmail = contactEmail;
        this.website = website;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdLegacy() {
        return idLegacy;
    }

    public void setIdLegacy(String idLegacy) {
        this.idLegacy = idLegacy;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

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

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }


    /**
     * Marked transient and absent from the table, so AttendeeDao never writes it, and it is null
     * on every entity read from the database.
     */
    private transient String lastStatus;

    @Override
    public String getName(Context context) {
        // The name format is left to LocaleUtil; either name may be null here.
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
}
