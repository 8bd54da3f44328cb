package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.PublicUser;

/**
 * Explains that contact info shows once connected. The caller decides visibility for the viewer's
 * own profile; this view hides itself for an active connection.
 */
public class NotConnectedTextView extends TextView {

    public NotConnectedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(PublicUser user) {
        if ("active".equals(user.getStatus())) {
            setVisibility(GONE);
        } else {
            setText(getResources().getString(R.string.NOT_CONNECTED_CONTACT_INFO, user.getFirstName()));
        }
    }
}
