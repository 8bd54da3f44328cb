/*
 * Resolves a session by id through the guide's own database session on each call; nothing is
 * cached between calls.
 */
package com.sydato.android.persistence.migration;

import android.content.Context;

import com.sydato.android.guide.GuideEvent;
import com.sydato.android.util.Guide;

/** Loads a session from a downloaded guide's own database. */
public class DaoGuideEventProvider {

    private final Context context;

    public DaoGuideEventProvider(Context context) {
        this.context = context;
    }

    /** Null when the guide has no session with this id. */
    public GuideEvent get(Guide guide, long eventId) {
        // The guide's database is fetched on every call, so one provider can serve any guide
        // passed to it.
        return guide.getDatabase(context).getSession().getGuideEventDao().load(eventId);
    }
}
