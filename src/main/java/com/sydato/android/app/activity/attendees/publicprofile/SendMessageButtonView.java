/*
 * A clickable row labelled with the shown user's first name that starts a message to them through
 * a SendMessageRequest built for the guide in the launching intent. The profile view calls refresh
 * with each new user, which updates both the request's target and the label. Detaching from the
 * window cleans up the request.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.messaging.SendMessageRequest;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.Guide;

public class SendMessageButtonView extends LinearLayout {

    private TextView sendMessageButton;
    private SendMessageRequest sendMessageAction;

    private long guideId = 0L;

    /**
     * The context must be an ObservableActivity; the cast in the constructor throws otherwise.
     */
    private final ObservableActivity activity;

    private View.OnClickListener sendMessageClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendMessageAction.executeAction();
        }
    };

    public SendMessageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            activity = null;
        } else {
            activity = (ObservableActivity) context;
            extractExtras();
            // guideId must be read first because the request takes it at construction; in edit
            // mode the request is never created.
            sendMessageAction = new SendMessageRequest(activity, guideId);
        }
    }

    /**
     * Call only after inflation, since setContent writes to the text view found in
     * onFinishInflate.
     */
    public void refresh(PublicUser user) {
        sendMessageAction.setUser(user);
        setContent(user);
    }

    private void setContent(PublicUser user) {
        String name = user.getFirstName();
        // The first name is inserted into the SEND_MESSAGE format string.
        String sendMessageText = getResources().getString(R.string.SEND_MESSAGE, name);
        sendMessageButton.setText(sendMessageText);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        sendMessageButton = (TextView) findViewById(R.id.message_button);
        // The listener is set on the whole layout, so a tap anywhere in the row sends, not only on
        // the text.
        setOnClickListener(sendMessageClicklistener);
    }

    @Override
    protected void onDetachedFromWindow() {
        sendMessageAction.cleanUp();
        super.onDetachedFromWindow();
    }

    /**
     * Parses the guide from the extras the same way PublicProfileView does; a parsing failure is
     * printed and leaves guideId at 0.
     */
    private void extractExtras() {
        if (activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();

            if (extras != null) {
                try {
                    GuideParams guideParams = new GuideParams(extras);
                    Guide guide = guideParams.getGuide();
                    if (guide != null) {
                        guideId = guide.getGuideId();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
