/*
 * Mutable holder for one row of guidebook_menuitem. GuideMenuItemDao creates it from cursor rows
 * and reads it through its getters when it binds inserts and updates. All fields are boxed, so
 * NULL columns survive as null. Nesting is expressed only by parentId values, and nothing in this
 * class checks that they point at an existing item.
 */
package com.sydato.android.guide;

/**
 * An entry of a guide menu; parent_id is the containing folder, null at the top level.
 */
public class GuideMenuItem {

    /**
     * The key is a Long and stays null until the DAO stores the id assigned on insert.
     */
    private Long id;
    private Integer guideId;
    /**
     * Held as Integer while id is Long, so matching a parent against an item's id needs a
     * conversion such as parentId.longValue().
     */
    private Integer parentId;
    private String name;
    private String url;
    private String purpose;
    private Integer rank;
    private String image;
    private String displayOptions;

    public GuideMenuItem() {
    }

    public GuideMenuItem(Long id) {
        this.id = id;
    }

    /**
     * Arguments come in column order, which GuideMenuItemDao.readEntity uses when it builds items
     * from a row.
     */
    public GuideMenuItem(Long id, Integer guideId, Integer parentId, String name, String url, String purpose, Integer rank, String image, String displayOptions) {
        this.id = id;
        this.guideId = guideId;
        this.parentId = parentId;
        this.name = name;
        this.url = url;
        this.purpose = purpose;
        this.rank = rank;
        this.image = image;
        this.displayOptions = displayOptions;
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

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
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

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDisplayOptions() {
        return displayOptions;
    }

    public void setDisplayOptions(String displayOptions) {
        this.displayOptions = displayOptions;
    }

}
