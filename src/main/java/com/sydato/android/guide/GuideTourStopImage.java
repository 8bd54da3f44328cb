/*
 * Holds one row of the tour stop image table as nullable boxed fields, filled and read by
 * GuideTourStopImageDao.
 */
package com.sydato.android.guide;

/**
 * A gallery image of a tour stop.
 */
public class GuideTourStopImage {

    private Long id;
    /**
     * Key of the owning stop; nothing in this class or its table checks that the stop exists.
     */
    private Long stopId;
    /**
     * Kept as text exactly as stored; this class does not load or check it.
     */
    private String image;
    private String description;
    private Integer rank;

    public GuideTourStopImage() {
    }

    public GuideTourStopImage(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow column order, matching how GuideTourStopImageDao.readEntity passes cursor
     * values.
     */
    public GuideTourStopImage(Long id, Long stopId, String image, String description, Integer rank) {
        this.id = id;
        this.stopId = stopId;
        this.image = image;
        this.description = description;
        this.rank = rank;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStopId() {
        return stopId;
    }

    public void setStopId(Long stopId) {
        this.stopId = stopId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

}
