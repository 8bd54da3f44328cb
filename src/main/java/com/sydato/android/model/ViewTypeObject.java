/*
 * Implemented by list data that maps a position to an adapter view type.
 */
package com.sydato.android.model;

/**
 * A list row that tells which view type (layout) it needs at a position.
 */
public interface ViewTypeObject {
    int getViewType(int position);
}
