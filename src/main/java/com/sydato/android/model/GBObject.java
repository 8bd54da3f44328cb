/*
 * Base of the in-guide search results, holding the texts that the result list reads. Subclasses
 * supply the type string and, for POIs, a label. Every field is fixed at construction except two:
 * title, which is set from outside, and snippet.
 */
package com.sydato.android.model;

/**
 * One in-guide search result, an "event" or a "poi". title marks the first result of its
 * category or track group, above which the group header is drawn.
 */
public abstract class GBObject {

    public boolean title;

    private final String name;
    private final String description;
    private final String idString;
    private final String catTrack;
    private final String location;
    /**
     * Starts as "" and setSnippet maps null to "", so callers can use getSnippet without a null
     * check.
     */
    private String snippet = "";

    protected GBObject(String name, String description, String idString, String catTrack, String location) {
        this.name = name;
        this.description = description;
        this.idString = idString;
        this.catTrack = catTrack;
        this.location = location;
    }

    /** "event" or "poi". */
    public abstract String getType();

    /** The subtitle label; only POIs have one. */
    public String getLabel() {
        return null;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIdString() {
        return idString;
    }

    /** The category (POI) or track (event) this result is grouped under; "" for none. */
    public String getCatTrack() {
        return catTrack;
    }

    public String getLocation() {
        return location;
    }

    /** The matched text, with matched terms wrapped in &lt;b&gt; tags; never null. */
    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet == null ? "" : snippet;
    }
}
