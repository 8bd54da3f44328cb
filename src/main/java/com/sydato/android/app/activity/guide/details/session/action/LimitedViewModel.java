/*
 * Works out the button and status line for capacity-limited sessions from two inputs: an
 * EventStatusViewModel built from open spaces, capacity and the waitlist flag, and a
 * RegisterStatusViewModel built from the stored registration status code. While a register or
 * unregister request runs, the status text is blank, no icons show, the button is disabled and the
 * main spinner is visible. Otherwise the event state is checked in a fixed order: open
 * registration, open waitlist, full, and then still checking.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.RegisterStatusViewModel;
import com.sydato.android.app.activity.guide.details.session.EventStatusViewModel;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;

public class LimitedViewModel extends DefaultViewModel {

    private final EventStatusViewModel eventStatus;
    private final RegisterStatusViewModel registerStatus;
    private final boolean loggedIn;

    @Override
    public String getStatusString() {
        String text;

        // The first matching event state wins, so open registration takes precedence over an open
        // waitlist.
        if(!registerStatus.isRegistering() && !registerStatus.isUnregistering()) {
            if(eventStatus.isOpenRegistration()) {
                int spaces = eventStatus.spacesRemain;
                int cap = eventStatus.maxCapacity;
                // Example: spaces 1 and cap 50 use the singular string with only 50, while spaces
                // 3 and cap 50 pass both 3 and 50.
                if(spaces == 1) text = context.getString(R.string.ATTENDANCE_COUNTING_SPACES_REMAIN_ONE, cap);
                else text = context.getString(R.string.ATTENDANCE_COUNTING_SPACES_REMAIN, spaces, cap);
            } else if(eventStatus.isOpenWaitlist()) {
                // On an open waitlist the text depends on whether registerStatus reports the user
                // as registered.
                text = registerStatus.isRegistered() ? context.getString(R.string.SESSION_FULL_WAITLIST) : context.getString(R.string.SESSION_FULL);
            } else if(eventStatus.isEventFull()) {
                text = context.getString(R.string.WAITLIST_UNAVAILABLE);
            } else {
                text = context.getString(R.string.CHECKING_AVAILABILITY);
            }
        } else {
            // Empty text makes show hide the status line while a request is in flight.
            text = "";
        }

        return text;
    }

    @Override
    public int getStatusIcon() {
        int icon = 0;

        // Highlight is never set while registering. Inside the branch below neither request is
        // running, so highlight there is simply added.
        boolean highlight = !registerStatus.isRegistering() && (registerStatus.isUnregistering() || added);
        if(!registerStatus.isRegistering() && !registerStatus.isUnregistering()) {
            if(eventStatus.isOpenRegistration()) {
                icon = highlight ? R.drawable.ic_fb_spaces_available_highlighted : R.drawable.ic_fb_spaces_available;
            } else if(eventStatus.isOpenWaitlist() || eventStatus.isEventFull()) {
                icon = highlight ? R.drawable.ic_fb_space_full_highlight : R.drawable.ic_fb_space_full;
            }
        }

        return icon;
    }

    @Override
    public boolean isEnabled() {
        // Enabled when neither status reports the event full, or when the user already holds a
        // registered or waitlisted place. In all cases it also needs the event status to be past
        // its initial state and no request to be running.
        return  ((!eventStatus.isEventFull() && !registerStatus.isEventFull()) || registerStatus.isRegistered() || registerStatus.isWaitlisted())
            && !eventStatus.isInitialStatus() && !registerStatus.isRegistering() && !registerStatus.isUnregistering();
    }

    @Override
    public boolean shouldShowProgressIndicator() {
        return registerStatus.isRegistering() || registerStatus.isUnregistering();
    }

    @Override
    public boolean shouldShowStatusProgressIndicator() {
        // The status spinner shows for logged-in users when no status icon was found and no
        // request is running. That happens exactly when the event state falls through to the
        // checking-availability text.
        return loggedIn && getStatusIcon() == 0
                && !registerStatus.isRegistering() && !registerStatus.isUnregistering();
    }

    public LimitedViewModel(SessionDetailsContext context, int spacesRemain, int maxCapacity, boolean isWaitlist, boolean loggedIn, boolean added, int registerStatus) {
        super(added, context);
        this.eventStatus = new EventStatusViewModel(spacesRemain, maxCapacity, isWaitlist);
        this.loggedIn = loggedIn;
        this.registerStatus = new RegisterStatusViewModel(registerStatus);
    }

    @Override
    protected String getMainAddText() {
        // Logged-out users get a sign-in prompt only when registration or the waitlist is open. A
        // logged-out user on a closed session reaches the later branches, for example
        // SESSION_FULL.
        return !loggedIn && eventStatus.isOpenWaitlist() && !eventStatus.isOpenRegistration() ? context.getString(R.string.SIGN_IN_TO_JOIN_WAITLIST)
                : !loggedIn && eventStatus.isOpenRegistration() ? context.getString(R.string.SIGN_IN_TO_REGISTER)
                : registerStatus.isRegistering() ? context.getString(R.string.REGISTERING_IN_PROGRESS)
                : registerStatus.isUnregistering() ? context.getString(R.string.UNREGISTERING)
                : eventStatus.isOpenWaitlist() && !eventStatus.isOpenRegistration() ? context.getString(R.string.JOIN_WAITLIST)
                : eventStatus.isEventFull() ? context.getString(R.string.SESSION_FULL)
                : context.getString(R.string.REGISTER_FOR_SESSION);
    }

    @Override
    protected String getMainRemoveText() {
        return registerStatus.isRegistering() ? context.getString(R.string.REGISTERING_IN_PROGRESS)
                : registerStatus.isUnregistering() ? context.getString(R.string.UNREGISTERING)
                : registerStatus.isRegistered() ? context.getString(R.string.UNREGISTER) : registerStatus.isWaitlisted() ? context.getString(R.string.EXIT_WAITLIST)
                : context.getString(R.string.UNREGISTER);
    }

    @Override
    protected int getMainAddIcon() {
        // The add icon shows only for logged-in users with no request running and seats not full;
        // 0 hides it.
        return loggedIn && !registerStatus.isRegistering() && !registerStatus.isUnregistering() && !eventStatus.isEventFull() ? R.drawable.button_icon_add : 0;
    }

    @Override
    protected int getMainRemoveIcon() {
        return loggedIn && !registerStatus.isRegistering() && !registerStatus.isUnregistering() ? R.drawable.attending_check : 0;
    }

}
