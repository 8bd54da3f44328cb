/*
 * Chooses button labels for sessions that require login from two flags: whether the user is logged
 * in and whether the session is on a waitlist. Logged-out users see sign-in prompts and no icons.
 * Waitlist sessions also show a full-session status line whose icon is highlighted when added.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;

public class RequireLoginViewModel extends DefaultViewModel {
    private final boolean loggedIn;
    private final boolean waitlist;

    @Override
    protected String getMainAddText() {
        // Example: loggedIn false and waitlist true give SIGN_IN_TO_JOIN_WAITLIST; loggedIn true
        // and waitlist false give REGISTER_FOR_SESSION.
        return loggedIn && waitlist ? context.getString(R.string.JOIN_WAITLIST)
                : loggedIn ? context.getString(R.string.REGISTER_FOR_SESSION)
                : waitlist ? context.getString(R.string.SIGN_IN_TO_JOIN_WAITLIST)
                : context.getString(R.string.SIGN_IN_TO_REGISTER);
    }

    @Override
    protected String getMainRemoveText() {
        return loggedIn && waitlist ? context.getString(R.string.EXIT_WAITLIST)
                : context.getString(R.string.UNREGISTER);
    }

    @Override
    protected int getMainAddIcon() {
        // Returns 0 when logged out, so the button shows text only.
        return loggedIn ? super.getMainAddIcon() : 0;
    }

    @Override
    protected int getMainRemoveIcon() {
        return loggedIn ? super.getMainRemoveIcon() : 0;
    }

    @Override
    public String getStatusString() {
        return waitlist ? context.getString(R.string.SESSION_FULL) : super.getStatusString();
    }

    @Override
    public int getStatusIcon() {
        // Without a waitlist it falls back to the default, which shows no status icon.
        return waitlist ? added ? R.drawable.ic_fb_space_full_highlight : R.drawable.ic_fb_space_full
                : super.getStatusIcon();
    }

    public RequireLoginViewModel(SessionDetailsContext context, boolean added, boolean loggedIn, boolean waitlist) {
        super(added, context);
        this.loggedIn = loggedIn;
        this.waitlist = waitlist;
    }
}
