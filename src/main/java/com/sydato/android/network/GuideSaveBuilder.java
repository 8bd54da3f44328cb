/*
 * A single factory method that yields the GuideSave a GuideSaver stores.
 */
package com.sydato.android.network;

/**
 * Prepares everything a GuideSaver needs to store one guide.
 */
public interface GuideSaveBuilder {

    GuideSaver.GuideSave build();
}
