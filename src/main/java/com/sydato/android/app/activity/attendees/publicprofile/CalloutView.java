package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connection.ConnectionGuide;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * One line under the name telling where the viewer stands with this user: a request received, a
 * request sent, or where the two connected. Hidden on the viewer's own profile and for strangers.
 */
public class CalloutView extends TextView {

    public CalloutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(PublicUser user, long guideId, Boolean isCurrentUser) {
        String text = null;
        if (!isCurrentUser) {
            String status = user.getStatus();
            if ("inbound".equals(status)) {
                text = getResources().getString(R.string.PROFILE_CALLOUT_INBOUND, user.getFirstName());
            } else if ("outbound".equals(status)) {
                text = getResources().getString(R.string.CONNECT_REQUEST_SENT);
            } else if ("active".equals(status)) {
                String guideName = getGuideName(user, guideId);
                text = TextUtils.isEmpty(guideName) ? getResources().getString(R.string.CONNECTED)
                        : getResources().getString(R.string.PROFILE_CALLOUT_CONNECTED_AT, guideName);
            }
        }
        setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * The guide the connection was made in, else the guide the profile was opened from.
     */
    private String getGuideName(PublicUser user, long guideId) {
        if (user instanceof ConnectionUser) {
            ConnectionGuide guide = ((ConnectionUser) user).getConnectionGuide();
            if (guide != null && !TextUtils.isEmpty(guide.name)) {
                return guide.name;
            }
        }
        Guide guide = guideId > 0 ? GuideSet.get().getDownloadedWithId((int) guideId) : null;
        return guide != null ? guide.getName() : null;
    }
}
