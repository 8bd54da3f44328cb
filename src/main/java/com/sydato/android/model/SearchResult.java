/*
 * Holds the results of a search, carrying one attendee section named other attendees with a getter
 * and setter.
 */
package com.sydato.android.model;

import com.sydato.android.appguidedatabase.Attendee;

public class SearchResult {

    private SectionResult<Attendee> otherAttendees;

    public SectionResult<Attendee> getOtherAttendees() {
        return otherAttendees;
    }

    public void setOtherAttendees(SectionResult<Attendee> otherAttendees) {
        this.otherAttendees = otherAttendees;
    }

}
