/*
 * Drives a footer button that checks the current user in to or out of the guide given by
 * GlobalsUtil.GUIDE_ID. A click or a CheckInRequestEvent either sends a logged-out user to
 * LoginActivity for a result, or shows a tinted spinner and queues a SetAttendance request for the
 * opposite of the current attendance. Label, icon tint, selected state and enabled state are
 * restored only in refresh, which runs when CurrentUserAttendingEvents notifies its observer.
 * While attached, the view listens on the default EventBus and on that observer, and attendee
 * search events hide and reshow it.
 */
package com.sydato.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.ToggleCheckInBannerEvent;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.messaging.event.AttendeeSearchFinished;
import com.sydato.android.messaging.event.AttendeeSearchStarted;
import com.sydato.android.messaging.event.CheckInRequestEvent;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

public class AttendeesCheckInButton extends RelativeLayout {
    TextView checkinButtonText;
    ProgressBar buttonLoading;
    ImageView checkInButtonCheckIcon;
    final ObservableActivity activity;

    /**
     * Request code matched in onActivityResult to recognise the return from LoginActivity.
     */
    static final int LOGIN_REQUEST_CODE = 10;

    private SmartObserver<HashSet> currentUserAttendingEventsSmartObserver = new SmartObserver<HashSet>() {
        @Override
        public void update(HashSet attending) {
            refresh();
        }
    };


    public AttendeesCheckInButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            // Outside the layout editor the hosting Context must be an ObservableActivity, or this
            // cast throws; the observer registered here handles the login result.
            activity = (ObservableActivity) getContext();
            activity.activityObservable.register(activityObserver);
            // Keeps the window from resizing or panning when the soft keyboard opens.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            activity = null;
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread for each posted event of the
     * parameter type, while the view is registered from onAttachedToWindow until
     * onDetachedFromWindow.
     */
    public void onEventMainThread(CheckInRequestEvent event) {
        performCheckIn();
    }

    public void onEventMainThread(AttendeeSearchStarted event) {
        setVisibility(GONE);
    }

    public void onEventMainThread(AttendeeSearchFinished event) {
        setVisibility(VISIBLE);
    }

    public void performCheckIn() {
        if (!SessionState.getInstance(getContext()).isUserLoggedIn()) {
            LoginActivity.startForResult(((Activity) getContext()), LOGIN_REQUEST_CODE);
        } else {
            // A sticky post is kept by EventBus and is also delivered to subscribers that register
            // later.
            EventBus.getDefault().postSticky(new ToggleCheckInBannerEvent(false));
            boolean oldCheckedIn = getCheckedIn();

            // The view stays disabled until refresh runs, so taps in the meantime do not start
            // another request.
            setEnabled(false);
            // The spinner takes the tint of the current state: the selected colour when checking
            // out and the normal colour when checking in.
            buttonLoading.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(oldCheckedIn ? R.color.button_footer_text_selected : R.color.button_footer_text), PorterDuff.Mode.SRC_IN);
            buttonLoading.setVisibility(VISIBLE);
            checkinButtonText.setText(oldCheckedIn ? R.string.CHECKING_OUT : R.string.CHECKING_IN);

            RequestQueue.getInstance().queue(
                    new CheckInRequest.SetAttendance(getContext(), (int) GlobalsUtil.GUIDE_ID, !oldCheckedIn));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These three children must exist in the inflated layout, because the icon is used right
        // away.
        checkinButtonText = (TextView) findViewById(R.id.checkInButtonText);
        buttonLoading = (ProgressBar)findViewById(R.id.checkInButtonLoading);
        checkInButtonCheckIcon = (ImageView)findViewById(R.id.checkInButtonCheckIcon);
        checkInButtonCheckIcon.setColorFilter(getContext().getResources().getColor(R.color.button_footer_text));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performCheckIn();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            EventBus.getDefault().register(this);
            CurrentUserAttendingEvents.getInstance().addObserver(currentUserAttendingEventsSmartObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        CurrentUserAttendingEvents.getInstance().deleteObserver(currentUserAttendingEventsSmartObserver);
        super.onDetachedFromWindow();
    }

    private void refresh() {
        buttonLoading.setVisibility(GONE);
        boolean checkedIn = getCheckedIn();
        setSelected(checkedIn);
        checkinButtonText.setText(getContext().getString(checkedIn ? R.string.ATTENDING : R.string.CHECK_IN_TO_THIS_GUIDE));
        checkInButtonCheckIcon.setColorFilter(getContext().getResources().getColor(checkedIn ? R.color.button_footer_text_selected : R.color.button_footer_text));
        setEnabled(true);
    }

    private boolean getCheckedIn() {
        // A GUIDE_ID of 0 counts as not checked in, without asking CurrentUserAttendingEvents.
        return GlobalsUtil.GUIDE_ID != 0 && CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID);
    }

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only a successful login with a guide set queues an attendance request, and that
            // request always asks to check in rather than toggle.
            if(requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                if(GlobalsUtil.GUIDE_ID != 0) {

                    RequestQueue.getInstance().queue(
                            new CheckInRequest.SetAttendance(AttendeesCheckInButton.this.getContext(), (int) GlobalsUtil.GUIDE_ID, true) {
                                @Override
                                public void onSuccess(ServerResponseImpl data) {
                                    super.onSuccess(data);
                                }
                            });
                }
            }

            return super.onActivityResult(requestCode, resultCode, data);
        }

    };
}
