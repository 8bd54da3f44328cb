/*
 * Holds the open guide and its id and owner id in static fields that setGuide keeps in step, plus
 * the set of attended guide ids; reset clears all of it.
 */
package com.sydato.android.util;

import java.util.HashSet;
import java.util.Set;

/**
 * App-wide state of the open guide and of the guides the current user attends.
 */
public class GlobalsUtil {

    public static Guide GUIDE;
    /** Id of the open guide; 0 before any guide is opened, -1 after leaving to My Guides. */
    public static long GUIDE_ID;
    /** Owner (organization) id of the open guide, -1 when unknown. */
    public static long GUIDE_OWNER_ID = -1;
    public static Set<Long> GUIDES_ATTENDING = new HashSet<Long>();

    /**
     * Null clears the guide and gives id 0 and owner -1; otherwise both ids come from the guide
     * itself.
     */
    public static void setGuide(Guide guide) {
        GUIDE = guide;
        GUIDE_ID = guide == null ? 0 : guide.getGuideId();
        GUIDE_OWNER_ID = guide == null ? -1 : guide.getOwnerId();
    }

    public static void reset() {
        setGuide(null);
        // The set is replaced rather than cleared, so a reference taken earlier still holds the
        // old ids.
        GUIDES_ATTENDING = new HashSet<Long>();
    }
}
