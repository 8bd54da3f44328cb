/*
 * Two-page pager that shows the sign-up form first and the create-user form second, moving forward
 * with next(). While attached it listens on the default EventBus: a NeedCreateUserEvent advances
 * to the second page. On attach, a sticky CreateUserDataImpl posted earlier decides whether to
 * start on the second page or to discard the data.
 */
package com.sydato.android.app.activity.registration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.CreateUserDataImpl;
import com.sydato.android.ui.view.DualViewPager;

import de.greenrobot.event.EventBus;

public class SignUpContainerView extends DualViewPager {

    public SignUpContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        showCompleteProfileIfNeeded();
    }

    /**
     * Sticky user data without credentials is removed and the pager stays on the sign-up page.
     * Data with credentials moves straight to the create-user page.
     */
    private void showCompleteProfileIfNeeded() {
        CreateUserData user = EventBus.getDefault().getStickyEvent(CreateUserDataImpl.class);
        if (user != null && user.getCredentials() == null) {
            EventBus.getDefault().removeStickyEvent(CreateUserDataImpl.class);
        } else if (user != null) {
            next();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

    }

    /**
     * EventBus delivers this handler on the main thread, because of its onEventMainThread name.
     */
    public void onEventMainThread(CredentialsPresenter.NeedCreateUserEvent events) {
        next();
    }

    @Override
    protected View makeViewA(Context context) {
        return inflate(context, R.layout.view_signup);
    }

    @Override
    protected View makeViewB(Context context) {
        return inflate(context, R.layout.view_create_user);
    }

    /**
     * Inflates with this pager as parent for layout params but attachToRoot false, so the base
     * class decides where the view is added.
     */
    private View inflate(Context context, int layout) {
        return LayoutInflater.from(context).inflate(layout,
                this,
                false);
    }
}
