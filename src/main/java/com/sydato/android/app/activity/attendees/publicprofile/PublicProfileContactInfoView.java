package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.model.PublicUser;

/**
 * Email, phone and website of a user. Shown only on the viewer's own profile or for an active
 * connection; rows without a value are hidden. The layout links the values (autoLink).
 */
public class PublicProfileContactInfoView extends LinearLayout {

    private TextView emailView;
    private TextView phoneView;
    private TextView websiteView;

    public PublicProfileContactInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emailView = (TextView) findViewById(R.id.contactEmail);
        phoneView = (TextView) findViewById(R.id.contactPhone);
        websiteView = (TextView) findViewById(R.id.contactWebsite);
    }

    public void setContent(PublicUser user, Boolean isCurrentUser) {
        String email = null;
        String phone = null;
        String website = null;
        if (isCurrentUser || "active".equals(user.getStatus())) {
            if (user instanceof ConnectionUser) {
                ConnectionUser connectionUser = (ConnectionUser) user;
                email = firstNonEmpty(connectionUser.getContactEmail(), connectionUser.getEmail());
                phone = connectionUser.getPhoneNumber();
                website = connectionUser.getWebsite();
            } else if (user instanceof CurrentUser) {
                CurrentUser currentUser = (CurrentUser) user;
                email = firstNonEmpty(currentUser.getContactEmail(), currentUser.getEmail());
                phone = currentUser.getPhoneNumber();
                website = currentUser.getWebsite();
            }
        }
        boolean any = setRow(emailView, email);
        any |= setRow(phoneView, phone);
        any |= setRow(websiteView, website);
        setVisibility(any ? VISIBLE : GONE);
    }

    private static boolean setRow(TextView row, String value) {
        boolean show = !TextUtils.isEmpty(value);
        row.setText(show ? value : null);
        row.setVisibility(show ? VISIBLE : GONE);
        return show;
    }

    private static String firstNonEmpty(String first, String second) {
        return TextUtils.isEmpty(first) ? second : first;
    }
}
