package com.sydato.android.guide;

/**
 * Another app a menu item opens: its package/activity path, or the url to fetch it.
 */
public class GuideExternalApp {

    private Long id;
    private Integer guideId;
    private String name;
    private String url;
    private String androidIntentActivityPath;

    public GuideExternalApp() {
    }

    public GuideExternalApp(Long id) {
        this.id = id;
    }

    public GuideExternalApp(Long id, Integer guideId, String name, String url, String androidIntentActivityPath) {
        this.id = id;
        this.guideId = guideId;
        this.name = name;
        this.url = url;
        this.androidIntentActivityPath = androidIntentActivityPath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
