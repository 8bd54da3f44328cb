/*
 * Holds one row of guidebook_poicategory as a plain entity with a nullable id and name.
 * GuidePoiCategoryDao fills it from cursor rows and reads it back when binding statements.
 */
package com.sydato.android.guide;

/**
 * A category of places.
 */
public class GuidePoiCategory {

    private Long id;
    private String name;

    public GuidePoiCategory() {
    }

    public GuidePoiCategory(Long id) {
        this.id = id;
    }

    public GuidePoiCategory(Long id, String name) {
        this.id = id;
        this.name = name;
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

}
