/*
 * Integer note item types and the mapping from their string names.
 */
package com.sydato.android.util;

public class Constants {

    /** Note item types as stored with a note: 1 = event, 2 = point of interest. */
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_POI = 2;

    /** Maps an item type name ("event", "poi") to its note type; any other name gives 0. */
    public static int stringToIntType(String type) {
        // Matching is case-sensitive, and a null type also gives 0.
        if ("event".equals(type)) return TYPE_EVENT;
        if ("poi".equals(type)) return TYPE_POI;
        return 0;
    }
}
