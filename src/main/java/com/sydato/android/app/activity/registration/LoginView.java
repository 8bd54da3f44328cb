/*
 * Hosts the sign-in screen: it binds the email/password form, the social provider buttons and the
 * close, link and forgot-password controls, and passes each user action to a LoginPresenter. The
 * constructor casts the context to ObservableActivity and registers an observer that relays
 * post-create, destroy, back press and activity results to the presenter, so the view must be
 * inflated inside such an activity. Child views are looked up in onFinishInflate, while the
 * providers are set up in onAttachedToWindow, so guidebookProvider stays null until the view is
 * attached. On detach the observer is unregistered and the presenter is torn down.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.GuidebookProvider;
import com.sydato.android.ui.view.GuidebookProviderView;
import com.sydato.android.ui.view.Provider;

public class LoginView extends RelativeLayout implements GuidebookProviderView.GBPVListener, LoginProviderViewListener {
    private GuidebookProviderView guidebookProviderView;
    private GuidebookProvider guidebookProvider;
    private ProviderContainerView providerContainer;

    private View content;
    private View loading;

    private ObservableActivity activity;
    private LoginPresenter presenter;

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast throws ClassCastException when the view is inflated with a context that is not
        // an ObservableActivity.
        this.activity = (ObservableActivity) context;
        this.presenter = new LoginPresenter(this);
        activity.activityObservable.register(activityObserver);
    }

    /**
     * The content stays visible in both branches; show only switches the loading overlay between
     * VISIBLE and GONE.
     */
    public void updateLoading(boolean show) {
        if (show) {
            content.setVisibility(VISIBLE);
            loading.setVisibility(VISIBLE);
        } else {
            content.setVisibility(VISIBLE);
            loading.setVisibility(GONE);
        }
    }

    /**
     * Sends the activity's own launch intent back as result data, then finishes the activity.
     */
    public void closeView(int result) {
        activity.setResult(result, activity.getIntent());
        activity.finish();
    }

    public void setGBListener(GuidebookProviderView.GBPVListener listener) {
        guidebookProviderView.setListener(listener);
    }

    @Override
    public void onProviderActionClick(String email, String password) {
        // guidebookProvider is created in setupProviders, which runs when the view is attached,
        // not when it is inflated.
        presenter.onSelectSignIn(guidebookProvider, email, password);
    }

    @Override
    public void onClick(Provider provider) {
        presenter.onSelectProvider(provider);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupProviders();
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.activityObservable.unregister(activityObserver);
        presenter.onViewDestroy();
        super.onDetachedFromWindow();
    }

    /**
     * guidebookProviderView must exist before setGBListener at the end, because that method calls
     * into it.
     */
    private void bindView() {
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        providerContainer = (ProviderContainerView) container.findViewById(R.id.provider_container);
        guidebookProviderView = new GuidebookProviderView(getContext(), container);

        content = findViewById(R.id.content);
        loading = findViewById(R.id.loading);
        // This assigns the forgotPasswordText field, which is declared further down in the class.
        forgotPasswordText = container.findViewById(R.id.forgot_password);
        forgotPasswordText.setOnClickListener(forgotPasswordListener);
        container.findViewById(R.id.linkText).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSelectLinkText();
            }
        });
        container.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is the value of Activity.RESULT_CANCELED, so the close button reports the same
                // result as the back key.
                closeView(0);
            }
        });
        setGBListener(this);
    }

    private void setupProviders() {
        // Setting the listener on the container also builds its provider buttons the first time it
        // is called.
        providerContainer.setListener(this);
        guidebookProvider = new GuidebookProvider();
    }

    private String getEmail() {
        return guidebookProviderView.getEmail();
    }


    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
            presenter.onViewLoad();
        }

        @Override
        public void onDestroy() {
            presenter.onViewDestroy();
            super.onDestroy();
        }

        @Override
        public boolean onBackPressed() {
            // The result is set and the activity finished before the base observer's return value
            // is passed on.
            closeView(Activity.RESULT_CANCELED);
            return super.onBackPressed();
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every activity result goes to the presenter, which is given the requestCode to match
            // it against its own requests.
            presenter.handleResult(requestCode, resultCode, data);
            return super.onActivityResult(requestCode, resultCode, data);
        }
    };
    private View forgotPasswordText;

    private OnClickListener forgotPasswordListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes whatever email is currently typed in the form at the moment of the click.
            presenter.onSelectForgotPassword(getEmail());
        }
    };
}
