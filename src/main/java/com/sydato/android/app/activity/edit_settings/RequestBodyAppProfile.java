/*
 * Holds the four app profile strings (company, position, website and contact email) in private
 * fields with no accessors, set once by the constructor.
 */
package com.sydato.android.app.activity.edit_settings;

public class RequestBodyAppProfile {
    private String company;
    private String position;
    private String website;
    private String contact_email;

    public RequestBodyAppProfile(String company, String position, String website, String contact_email) {
        this.company = company;
        this.position = position;
        this.website = website;
        this.contact_email = contact_email;
    }
}
