/*
 * Holds one point of a stop's path as a row of nullable boxed fields, filled and read by
 * GuideTourStopPointDao.
 */
package com.sydato.android.guide;

/**
 * A point of the path leading to a tour stop, in rank order.
 */
public class GuideTourStopPoint {

    private Long id;
    /**
     * Links the point to a stop by key only; this class does no grouping or sorting by rank
     * itself.
     */
    private Long stopId;
    /**
     * Float precision, about seven significant decimal digits.
     */
    private Float latitude;
    private Float longitude;
    private Integer rank;

    public GuideTourStopPoint() {
    }

    public GuideTourStopPoint(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow column order, as GuideTourStopPointDao.readEntity passes them; latitude
     * comes before longitude.
     */
    public GuideTourStopPoint(Long id, Long stopId, Float latitude, Float longitude, Integer rank) {
        this.id = id;
        this.stopId = stopId;
        this.latitude = latitude;
        this.longitude = longitude;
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

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

}
