/*
 * Serializable value object for one place of a guide, exposed through the Details interface so
 * code using that interface can read places alongside other kinds of details. It keeps most data
 * as the raw strings it was given, such as the image, last-update and id-list fields, and parses
 * none of them. getType gives a fixed code and toString gives the id, so code handling Details can
 * tell a place apart and show its key.
 */
package com.sydato.android.guide;

import com.sydato.android.app.activity.guide.details.Details;
import java.io.Serializable;

/**
 * A place of a guide. locations, links and categories hold pipe-separated ids, e.g. "3|7".
 */
public class GuidePoi implements Serializable, Details {

    /**
     * Every field is a Long, Integer, String or Boolean, all of which are Serializable, so default
     * Java serialization can write the whole object. The id is null until one is set.
     */
    private Long id;
    private Integer guideId;
    private String importId;
    private String name;
    private String description;
    private String imageString;
    /**
     * The Boolean flags have three states: true, false, and null when no value was set. Callers
     * that unbox them must check for null first.
     */
    private Boolean allowRating;
    private Boolean allowAdd;
    private Boolean deleted;
    /**
     * Kept as text exactly as received; no date parsing happens in this class.
     */
    private String lastUpdatedString;
    /**
     * Stored unsplit; nothing here splits, trims or checks the ids.
     */
    private String locationString;
    private String linkString;
    private String label;
    private String categories;
    private Integer rank;

    public GuidePoi() {
    }

    public GuidePoi(Long id) {
        this.id = id;
    }

    /**
     * Takes all fifteen fields in one call and stores them as given, with no null checks.
     */
    public GuidePoi(Long id, Integer guideId, String importId, String name, String description, String imageString, Boolean allowRating, Boolean allowAdd, Boolean deleted, String lastUpdatedString, String locationString, String linkString, String label, String categories, Integer rank) {
        this.id = id;
        this.guideId = guideId;
        this.importId = importId;
        this.name = name;
        this.description = description;
        this.imageString = imageString;
        this.allowRating = allowRating;
        this.allowAdd = allowAdd;
        this.deleted = deleted;
        this.lastUpdatedString = lastUpdatedString;
        this.locationString = locationString;
        this.linkString = linkString;
        this.label = label;
        this.categories = categories;
        this.rank = rank;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    @Override
    public String getImportId() {
        return importId;
    }

    public void setImportId(String importId) {
        this.importId = importId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getImageString() {
        return imageString;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    @Override
    public Boolean getAllowRating() {
        return allowRating;
    }

    public void setAllowRating(Boolean allowRating) {
        this.allowRating = allowRating;
    }

    @Override
    public Boolean getAllowAdd() {
        return allowAdd;
    }

    public void setAllowAdd(Boolean allowAdd) {
        this.allowAdd = allowAdd;
    }

    @Override
    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String getLastUpdatedString() {
        return lastUpdatedString;
    }

    public void setLastUpdatedString(String lastUpdatedString) {
        this.lastUpdatedString = lastUpdatedString;
    }

    @Override
    public String getLocationString() {
        return locationString;
    }

    public void setLocationString(String locationString) {
        this.locationString = locationString;
    }

    @Override
    public String getLinkString() {
        return linkString;
    }

    public void setLinkString(String linkString) {
        this.linkString = linkString;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    /** Type code through which Details consumers tell a place from an event (1). */
    @Override
    public int getType() {
        // The value is constant, so every GuidePoi reports 2 whatever its fields hold.
        return 2;
    }

    @Override
    public String toString() {
        // String.valueOf on a null id yields the text "null" rather than throwing.
        return String.valueOf(id);
    }

}
