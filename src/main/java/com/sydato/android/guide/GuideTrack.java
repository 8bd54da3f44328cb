/*
 * Holds one row of the guidebook_schedule table as nullable boxed fields; GuideTrackDao fills it
 * from a cursor and reads it back when writing.
 */
package com.sydato.android.guide;

/**
 * A schedule track; hexValue is its colour, e.g. "#FF8800".
 */
public class GuideTrack {

    private Long id;
    private String name;
    /**
     * Stored and returned as given; nothing here parses or checks the format.
     */
    private String hexValue;
    private String image;
    /**
     * Three states: null when the column is NULL, otherwise true or false as decoded by
     * GuideTrackDao.
     */
    private Boolean deleted;

    public GuideTrack() {
    }

    public GuideTrack(Long id) {
        this.id = id;
    }

    /**
     * Arguments are in column order, matching GuideTrackDao.readEntity.
     */
    public GuideTrack(Long id, String name, String hexValue, String image, Boolean deleted) {
        this.id = id;
        this.name = name;
        this.hexValue = hexValue;
        this.image = image;
        this.deleted = deleted;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHexValue() {
        return hexValue;
    }

    public void setHexValue(String hexValue) {
        this.hexValue = hexValue;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

}
