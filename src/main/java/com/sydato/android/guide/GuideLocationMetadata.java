/*
 * Mutable holder for one row of location metadata. GuideLocationMetadataDao creates and fills it
 * from cursor rows, and reads it back through its getters when it binds an insert or update. Every
 * field is a boxed type, so a NULL column comes back as Java null rather than as 0.
 */
package com.sydato.android.guide;

/**
 * What a map region links to: a place, session or url.
 */
public class GuideLocationMetadata {

    /**
     * Stays null until the object is inserted; the DAO then stores in it the row id that SQLite
     * assigned.
     */
    private Long id;
    private Long locationId;
    private String name;
    private Long objectId;
    private String objectType;
    private String url;

    public GuideLocationMetadata() {
    }

    public GuideLocationMetadata(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the table's column order, which readEntity relies on when it passes
     * cursor values by position.
     */
    public GuideLocationMetadata(Long id, Long locationId, String name, Long objectId, String objectType, String url) {
        this.id = id;
        this.locationId = locationId;
        this.name = name;
        this.objectId = objectId;
        this.objectType = objectType;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
