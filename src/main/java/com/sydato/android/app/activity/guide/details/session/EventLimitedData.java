/*
 * Copies a LimitedEvent's registration fields once, in the constructor, and offers getters that
 * turn the nullable values into plain results with fixed defaults.
 */
package com.sydato.android.app.activity.guide.details.session;

import org.joda.time.LocalDateTime;

public class EventLimitedData {
    private Integer capacity;
    private Boolean requireLogin;
    private Boolean waitlist;
    private Integer registeredAttendees;
    private LocalDateTime localRegistrationStartTime;


    public EventLimitedData(LimitedEvent guideEvent){
        capacity = guideEvent.getMaxCapacity();
        requireLogin = guideEvent.getRequireLogin();
        waitlist = guideEvent.getWaitlist();
        registeredAttendees = guideEvent.getRegisteredAttendees();
        localRegistrationStartTime = guideEvent.getLocalRegistrationStartTime();
    }

    public boolean getIsLimited(){
        // An event counts as limited when a capacity is set and is not negative, so a capacity of
        // 0 is limited.
        return capacity != null && capacity >= 0;
    }

    public boolean getIsRequireLogin(){
        return requireLogin != null && requireLogin;
    }

    public boolean getWaitList(){
        // A missing waitlist flag reads as false.
        return waitlist == null ? false : waitlist;
    }

    public int getRegisteredAttendees(){
        // Both null and -1 read as 0 attendees.
        return registeredAttendees != null && registeredAttendees != -1 ?
                registeredAttendees : 0;
    }

    public int getMaxCapacity(){
        // A missing capacity reads as -1.
        return capacity == null ? -1 : capacity;
    }

    /**
     * Capacity 50 with 12 registered gives 38, and a -1 attendee count is counted as 0. With no
     * capacity the result is -1 minus the attendees, for example -13 with 12 registered.
     */
    public int getOpenSpaces(){
        Integer registeredAttendees = getRegisteredAttendees();
        Integer maxCapacity = getMaxCapacity();

        return maxCapacity - registeredAttendees;
    }

    public boolean getCanRegister() {
        // Registration is open when no start time is set. Otherwise it opens strictly after the
        // start, compared in device-local time, so the exact start moment still returns false.
        return localRegistrationStartTime == null || LocalDateTime.now().isAfter(localRegistrationStartTime);
    }
}
