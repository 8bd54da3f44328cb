/*
 * Plugs an unsectioned attendee search into SearchAttendeesTypeAsync. The base class calls search
 * with a SearchAttendees, and this override asks it for up to limit matches and repackages them as
 * users.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SectionResult;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches all of a guide's attendees (not one section) off the caller's thread.
 */
public class SearchAllAsync extends SearchAttendeesTypeAsync<PublicUser> {
    private final int limit;

    public SearchAllAsync(String query, int limit, Guide guide, Context context) {
        super(query, guide, context);
        // Passed through unchanged; 0 or less means no limit.
        this.limit = limit;
    }

    @Override
    protected SectionResult<PublicUser> search(SearchAttendees search) {
        // Only the other-attendees section is read, because SearchAttendees.search fills just that
        // one.
        SectionResult<Attendee> attendees = search.search(limit).getOtherAttendees();
        // This copy compiles only because Attendee is a PublicUser type, so no conversion takes
        // place.
        List<PublicUser> users = new ArrayList<PublicUser>(attendees.getItems());
        return new SectionResult<PublicUser>(users);
    }
}
