/*
 * Plain holder for one guidebook_externalapp row, read and written by GuideExternalAppDao. Every
 * field may be null. The single-argument constructor leaves url and the activity path null, and an
 * id left null is filled from the database row id after an insert.
 */
package com.sydato.android.guide;

/**
 * Another app a menu item opens: its package/activity path, or the url to fetch it.
 */
public class GuideExternalApp {

    private Long id;
    private String url;
    private String androidIntentActivityPath;

    public GuideExternalApp() {
    }

    public GuideExternalApp(Long id) {
        this.id = id;
    }

    public GuideExternalApp(Long id, String url, String androidIntentActivityPath) {
        this.id = id;
        this.url = url;
        this.androidIntentActivityPath = androidIntentActivityPath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAndroidIntentActivityPath() {
        return androidIntentActivityPath;
    }

    public void setAndroidIntentActivityPath(String androidIntentActivityPath) {
        this.androidIntentActivityPath = androidIntentActivityPath;
    }

}
