/*
 * Holds one row of the guidebook_poi_category table, pairing a place id with a category id. Both
 * fields are nullable, and the row has no id of its own.
 */
package com.sydato.android.guide;

/**
 * Links a place to one of its categories.
 */
public class GuidePoiCategoryLookup {

    private Long poiId;
    private Long poiCategoryId;

    public GuidePoiCategoryLookup() {
    }

    public GuidePoiCategoryLookup(Long poiId, Long poiCategoryId) {
        this.poiId = poiId;
        this.poiCategoryId = poiCategoryId;
    }

    public Long getPoiId() {
        return poiId;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }

    public Long getPoiCategoryId() {
        return poiCategoryId;
    }

    public void setPoiCategoryId(Long poiCategoryId) {
        this.poiCategoryId = poiCategoryId;
    }

}
