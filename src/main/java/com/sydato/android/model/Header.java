/*
 * Immutable pair of a group id and its heading text, used for one section header above the rows
 * that share that id.
 */
package com.sydato.android.model;

/**
 * A schedule section header: rows with the same id are grouped under the text.
 */
public class Header {
    public final long id;
    public final String text;

    public Header(long id, String text) {
        this.id = id;
        this.text = text;
    }
}
