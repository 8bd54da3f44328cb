/*
 * Immutable value for one POI list row: id, name, label, thumbnail, snippet, and a flag for
 * whether a to-do may be added. All values are fixed in the constructor and only read back
 * afterwards. The object-typed fields, such as poiId, may be null if the caller passed null.
 */
package com.sydato.android.model;

/**
 * One row of a POI list; snippet is set only for search results.
 */
public class PoiItem {
    private final Long poiId;
    private final String poiName;
    private final String poiLabel;
    private final String snippet;
    private final String poiThumbnail;
    private final boolean canAddTodo;

    public PoiItem(Long poiId, String poiName, String poiLabel, String snippet, String poiThumbnail, boolean canAddTodo) {
        this.poiId = poiId;
        this.poiName = poiName;
        this.poiLabel = poiLabel;
        this.snippet = snippet;
        this.poiThumbnail = poiThumbnail;
        this.canAddTodo = canAddTodo;
    }

    public Long getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getPoiLabel() {
        return poiLabel;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getPoiThumbnail() {
        return poiThumbnail;
    }

    public boolean isCanAddTodo() {
        return canAddTodo;
    }
}
