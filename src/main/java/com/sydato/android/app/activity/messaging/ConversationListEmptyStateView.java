/*
 * Empty-state panel for the conversation list that suggests attendees to message. initialize must
 * be called after inflation: it needs the list container found in onFinishInflate, and it creates
 * the adapter and the SendMessageRequest that clicks rely on. Tapping a suggested attendee loads
 * that user into the request and runs it. The banner is shown only when a load finishes with at
 * least one attendee, and changes to the current user reload the list while the panel is visible.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.AttendeesMessagingAdapter;
import com.sydato.android.app.activity.attendees.LoadingFinishedListener;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.util.GlobalsUtil;

import java.util.List;

public class ConversationListEmptyStateView extends LinearLayout {

    private SendMessageRequest mSendMessageAction;
    private AttendeesMessagingAdapter mAdapter;

    private View mEmptyMessagingBanner;
    private AttendeesMessagingListContainerView mSuggestedAttendeesView;

    private final ObservableActivity mActivity;

    /**
     * Example: a load that returns 0 attendees sets the banner to GONE, and 3 attendees show it.
     */
    private LoadingFinishedListener mLoadingFinishedListener = new LoadingFinishedListener() {
        @Override
        public void onFinished(List items) {
            boolean noAttendees = items.isEmpty();
            mEmptyMessagingBanner.setVisibility(noAttendees ? GONE : VISIBLE);
        }
    };

    /**
     * Registered on attach and removed on detach. It reloads only while the panel is visible and
     * after initialize has created the adapter.
     */
    private SmartObserver<CurrentUser> mCurrentUserSmartObserver = new SmartObserver<CurrentUser>() {
        @Override
        public void update(CurrentUser data) {
            if (getVisibility() == VISIBLE && mAdapter != null) {
                mAdapter.refresh();
            }
        }
    };

    private View.OnClickListener attendeeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AttendeesMessagingListContainerView containerView = mSuggestedAttendeesView;
            // The clicked child's adapter position selects the user, so this needs the adapter
            // that initialize installs.
            int position = containerView.getChildAdapterPosition(v);
            PublicUser user = mAdapter.getItem(position);
            if (mSendMessageAction != null) {
                mSendMessageAction.setUser(user);
                mSendMessageAction.executeAction();
            }
        }
    };

    public ConversationListEmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (ObservableActivity) context;
    }

    public void initialize() {
        mAdapter = new AttendeesMessagingAdapter(getContext(), attendeeClickListener);
        mSuggestedAttendeesView.setAdapter(mAdapter, mLoadingFinishedListener);

        // The request is built with the global guide id.
        mSendMessageAction = new SendMessageRequest(mActivity, GlobalsUtil.GUIDE_ID);
    }

    public void showEmptyStateView() {
        setVisibility(VISIBLE);
        // Before initialize, the panel is shown without loading anything.
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    public void hideEmptyStateView() {
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CurrentUserState.getInstance(getContext()).addObserver(mCurrentUserSmartObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The request is cleaned up before the observer is removed and before super detaches.
        if (mSendMessageAction != null) {
            mSendMessageAction.cleanUp();
        }
        CurrentUserState.getInstance(getContext()).deleteObserver(mCurrentUserSmartObserver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEmptyMessagingBanner = findViewById(R.id.emptyMessagingBanner);
        mSuggestedAttendeesView = (AttendeesMessagingListContainerView) findViewById(R.id.suggestedAttendeesView);
    }

}
