/*
 * Holds one row of guidebook_region: its id, the map id and location id it belongs to, and a left,
 * top, width and height box, all nullable. GuideRegionDao fills it from a cursor and reads it back
 * when binding. Nothing here checks the values, so a box may have a null or negative side.
 */
package com.sydato.android.guide;

/**
 * The rectangle of a location on an image map, in image coordinates.
 */
public class GuideRegion implements java.io.Serializable {

    private Long id;
    private Long mapId;
    private Long locationId;
    /**
     * The box fields are Float objects, so each is null when its REAL column is NULL. Callers must
     * check for null before unboxing.
     */
    private Float left;
    private Float top;
    private Float width;
    private Float height;

    public GuideRegion() {
    }

    public GuideRegion(Long id) {
        this.id = id;
    }

    public GuideRegion(Long id, Long mapId, Long locationId, Float left, Float top, Float width, Float height) {
        this.id = id;
        this.mapId = mapId;
        this.locationId = locationId;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Float getLeft() {
        return left;
    }

    public void setLeft(Float left) {
        this.left = left;
    }

    public Float getTop() {
        return top;
    }

    public void setTop(Float top) {
        this.top = top;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

}
