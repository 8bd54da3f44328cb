/*
 * Holds one venue row as nullable boxed fields; GuideVenueDao builds it from a cursor and reads it
 * back through the getters when writing. Address parts, map position and zoom are kept as separate
 * values, and nothing here combines or checks them.
 */
package com.sydato.android.guide;

/**
 * The venue of a guide (read raw by model.Location in this column order).
 */
public class GuideVenue {

    private Long id;
    /**
     * An Integer, not a Long like id, so it is read with getInt and written by widening to long.
     */
    private Integer guideId;
    private String name;
    private String description;
    private String image;
    private String street;
    private String city;
    private String state;
    /**
     * Kept as text, so leading zeros in the value are not lost.
     */
    private String zipcode;
    /**
     * Longitude is declared before latitude here and in the table, the reverse of the tour stop
     * classes.
     */
    private Float longitude;
    private Float latitude;
    /**
     * No range is enforced here.
     */
    private Integer zoom;
    /**
     * Stored as a plain string; nothing here parses it as a date, so any ordering on this column
     * in SQL compares text.
     */
    private String lastUpdated;

    public GuideVenue() {
    }

    public GuideVenue(Long id) {
        this.id = id;
    }

    /**
     * Thirteen arguments in column order, longitude before latitude; swapping the two Float
     * arguments compiles without error but swaps the stored coordinates.
     */
    public GuideVenue(Long id, Integer guideId, String name, String description, String image, String street, String city, String state, String zipcode, Float longitude, Float latitude, Integer zoom, String lastUpdated) {
        this.id = id;
        this.guideId = guideId;
        this.name = name;
        this.description = description;
        this.image = image;
        this.street = street;
        this.city = city;
        this.state = state;
        this.zipcode = zipcode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.zoom = zoom;
        this.lastUpdated = lastUpdated;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Integer getZoom() {
        return zoom;
    }

    public void setZoom(Integer zoom) {
        this.zoom = zoom;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

}
