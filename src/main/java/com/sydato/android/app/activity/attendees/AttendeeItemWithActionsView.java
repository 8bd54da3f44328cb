/*
 * Extends the basic attendee row with inbound and outbound connection controls and a short status
 * message. setItem fills the base row, then derives the message from the change between the user's
 * previous and current connection status, then refreshes both action views. Both action views
 * report user updates back through one listener that calls setItem again, so the status message
 * follows each connection change. Transient messages fade in, stay for a fixed time, then fade
 * out; a "request sent" message stays visible.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.model.PublicUser;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.NetworkUtil;

public class AttendeeItemWithActionsView extends AttendeeItemView {

    private TextView mStatusView;
    private InboundActionView mInboundActionView;
    private AttendeeItemOutboundActionView mOutboundActionView;

    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;

    /**
     * The message stays for 5 seconds (5 × 1000 ms) between fade-in and fade-out.
     */
    private static final int STATUS_CONFIRMATION_TEXT_DISPLAY_TIME = 5*1000;

    public AttendeeItemWithActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setItem(PublicUser item) {
        // The order matters: setStatusView records the new status as the last status, so it must
        // run once per bind before the action views refresh.
        super.setItem(item);
        setStatusView(item);
        mInboundActionView.refresh(item);
        mOutboundActionView.refresh(item);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Repeats the base class rule outside its edit-mode guard, so the flag is set in previews
        // too.
        mLoadSmallImage = !NetworkUtil.isConnectedFast(getContext()) ||
                !DisplayUtil.isXHighDensityDisplay(getContext());

        mStatusView = (TextView) findViewById(R.id.status);
        mInboundActionView = (InboundActionView) findViewById(R.id.attendeeItemInboundActionView);
        // Both action views share this listener, so an update from either one rebinds the whole
        // row.
        mInboundActionView.setPublicUserListener(publicUserListener);
        mOutboundActionView = (AttendeeItemOutboundActionView) findViewById(R.id.attendeeItemOutboundActionView);
        mOutboundActionView.setPublicUserListener(publicUserListener);

        mFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        // The fade-in makes the message visible as it starts. When it ends, a delayed post fades
        // the message out after the display time.
        mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mStatusView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                postDelayed(new Runnable() {
                    @Override public void run() {
                        mStatusView.startAnimation(mFadeOutAnimation);
                    }
                }, STATUS_CONFIRMATION_TEXT_DISPLAY_TIME);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        mFadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        // Hides the message once the fade-out ends, so it takes no space in the row.
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mStatusView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }});
    }

    private void setStatusView(PublicUser attendee) {
        CurrentUser currentUser = CurrentUserState.getInstance(getContext()).getData();
        // The message logic is skipped for the current user's own row. It matches on id, on a
        // non-empty legacy id, or on the attendee id against the user's legacy id. With no stored
        // current user, it always runs.
        if (currentUser == null ||
                !(attendee.getId().equals(currentUser.getId()) ||
                        (!TextUtils.isEmpty(attendee.getIdLegacy()) && attendee.getIdLegacy().equals(currentUser.getIdLegacy())) ||
                        (!TextUtils.isEmpty(attendee.getId()) && attendee.getId().equals(currentUser.getIdLegacy())))) {
            String status = attendee.getStatus();
            String statusText = "";
            String lastStatus = attendee.getLastStatus();

            // The message depends on the transition from lastStatus to status. For example,
            // "inbound" to "active" gives CONNECTED, and "outbound" to "" gives
            // CONNECT_REQUEST_REMOVED. "active" to "active" gives nothing, and so does any change
            // when lastStatus is null.
            switch (status) {
                case "inbound":
                    break;
                case "outbound":
                    statusText = getResources().getString(R.string.CONNECT_REQUEST_SENT);
                    break;
                case "active":
                    if (lastStatus != null && !lastStatus.equals("active")) {
                        statusText = getResources().getString(R.string.CONNECTED);
                    }
                    break;
                default:
                    if (lastStatus != null) {
                        if (lastStatus.equals("outbound") || (lastStatus.equals("inbound"))) {
                            statusText = getResources().getString(R.string.CONNECT_REQUEST_REMOVED);
                        } else if (lastStatus.equals("active")) {
                            statusText = getResources().getString(R.string.CONNECTION_REMOVED);
                        }
                    }
                    break;
            }

            // Storing the status makes a repeat bind with an unchanged status produce no new
            // message, except for "outbound", which always shows the request-sent text.
            attendee.setLastStatus(status);
            mStatusView.setText(statusText);

            // The request-sent text stays shown without a timer. Other messages run the fade-in on
            // the whole row, and the fade-out that follows runs on the status view only.
            if (!TextUtils.isEmpty(statusText)) {
                if (statusText.equals(getResources().getString(R.string.CONNECT_REQUEST_SENT))) {
                    mStatusView.setVisibility(View.VISIBLE);
                } else {
                    startAnimation(mFadeInAnimation);
                }
            } else {
                mStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinding through setItem refreshes the name, status message and both action views from the
     * updated user.
     */
    private PublicUserListener publicUserListener = new PublicUserListener() {
        @Override
        public void onPublicUserUpdated(PublicUser publicUser) {
            setItem(publicUser);
        }
    };
}
