package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.OutboundActionView;
import com.sydato.android.model.PublicUser;

/**
 * Connect / cancel-request / remove-connection button row of the public profile. An incoming
 * request is answered by the profile's InboundActionView, so this row hides for "inbound". The
 * remove button's click is handled by PublicProfileView.
 */
public class PublicProfileOutboundActionView extends OutboundActionView {

    private View connectAction;
    private View cancelAction;
    private View removeConnectionAction;

    public PublicProfileOutboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        connectAction = getmConnectActionView();
        cancelAction = getCancelActionView();
        removeConnectionAction = findViewById(R.id.removeConnectionAction);
    }

    @Override
    public void setView(PublicUser user) {
        String status = user.getStatus();
        if ("inbound".equals(status)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        connectAction.setVisibility(status == null || status.isEmpty() ? VISIBLE : GONE);
        cancelAction.setVisibility("outbound".equals(status) ? VISIBLE : GONE);
        removeConnectionAction.setVisibility("active".equals(status) ? VISIBLE : GONE);
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (getLoadingView() != null) {
            getLoadingView().setVisibility(isLoading ? VISIBLE : GONE);
        }
    }
}
