/*
 * Mutable holder for one row of the guidebook_map table. GuideMapDao fills it from cursor rows and
 * reads it through its getters when it binds inserts and updates. Fields are boxed types, so NULL
 * columns arrive as null, and a row with no rank holds null rather than 0.
 */
package com.sydato.android.guide;

/**
 * A map of a guide; image maps have mapType "Image".
 */
public class GuideMap {

    /**
     * Null until inserted, after which GuideMapDao sets it to the assigned row id.
     */
    private Long id;
    private String name;
    private String description;
    private String mapType;
    private String image;
    private String source;
    private Integer rank;

    public GuideMap() {
    }

    public GuideMap(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order, since GuideMapDao.readEntity passes them by position.
     */
    public GuideMap(Long id, String name, String description, String mapType, String image, String source, Integer rank) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.mapType = mapType;
        this.image = image;
        this.source = source;
        this.rank = rank;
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

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

}
