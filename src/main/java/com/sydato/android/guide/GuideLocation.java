/*
 * Plain holder for one guidebook_location row, filled and stored by GuideLocationDao. Every field
 * is a nullable wrapper type, so an absent column stays null instead of becoming 0. The
 * single-argument constructor leaves everything but id null.
 */
package com.sydato.android.guide;

/**
 * A location; mapRef names the map it lies on ("gmaps" for the outdoor map) and locType its kind.
 */
public class GuideLocation {

    private Long id;
    private String name;
    private String description;
    private String image;
    private String mapRef;
    /**
     * Float holds only about seven significant decimal digits, and GuideLocationDao stores it in a
     * REAL column.
     */
    private Float longitude;
    private Float latitude;
    /**
     * Holds only an id; this class contains no venue object and does not load one.
     */
    private Long venueId;
    /**
     * Kept as free text; nothing in this class checks its value.
     */
    private String locType;

    public GuideLocation() {
    }

    public GuideLocation(Long id) {
        this.id = id;
    }

    public GuideLocation(Long id, String name, String description, String image, String mapRef, Float longitude, Float latitude, Long venueId, String locType) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
        this.mapRef = mapRef;
        this.longitude = longitude;
        this.latitude = latitude;
        this.venueId = venueId;
        this.locType = locType;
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

    public String getMapRef() {
        return mapRef;
    }

    public void setMapRef(String mapRef) {
        this.mapRef = mapRef;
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

    public Long getVenueId() {
        return venueId;
    }

    public void setVenueId(Long venueId) {
        this.venueId = venueId;
    }

    public String getLocType() {
        return locType;
    }

    public void setLocType(String locType) {
        this.locType = locType;
    }

}
