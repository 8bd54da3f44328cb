/*
 * Hosts the sign-up screen, with the same layout wiring as LoginView, but sends form submission to
 * SignUpPresenter.onSelectSignUp and has no forgot-password control. The constructor needs an
 * ObservableActivity context and registers an observer that forwards post-create and destroy to
 * the presenter. The presenter's onViewLoad is reached both from onAttachedToWindow and from
 * post-create, and onViewDestroy both from detach and from the activity's destroy. Child views are
 * bound in onFinishInflate; the providers are created on attach.
 */
package com.sydato.android.app.activity.registration;

import android.content.Context;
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

public class SignUpView extends RelativeLayout implements GuidebookProviderView.GBPVListener, LoginProviderViewListener {
    private SignUpPresenter presenter;

    private GuidebookProviderView guidebookProviderView;

    private GuidebookProvider guidebookProvider;
    private ProviderContainerView providerContainer;

    private View content;
    private View loading;

    private ObservableActivity activity;

    public SignUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException unless the view is inflated inside an
        // ObservableActivity.
        this.activity = (ObservableActivity) context;
        this.presenter = new SignUpPresenter(this);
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

    public void closeView(int result) {
        // Returns the activity's launch intent as result data before finishing.
        activity.setResult(result, activity.getIntent());
        activity.finish();
    }

    public void setGBListener(GuidebookProviderView.GBPVListener listener) {
        guidebookProviderView.setListener(listener);
    }

    @Override
    public void onProviderActionClick(String email, String password) {
        // guidebookProvider is created by setupProviders when the view is attached.
        presenter.onSelectSignUp(guidebookProvider, email, password);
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
        // Providers and listeners are set up before the presenter registers its interactor
        // observers.
        setupProviders();
        presenter.onViewLoad();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The observer is unregistered first, so no later activity callback reaches a presenter
        // that has already been torn down.
        activity.activityObservable.unregister(activityObserver);
        presenter.onViewDestroy();
        super.onDetachedFromWindow();
    }

    /**
     * The lookups run in onFinishInflate because the child views only exist once inflation is
     * complete. guidebookProviderView must be created before setGBListener uses it.
     */
    private void bindView() {
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        providerContainer = (ProviderContainerView) container.findViewById(R.id.provider_container);
        guidebookProviderView = new GuidebookProviderView(getContext(), container);

        content = findViewById(R.id.content);
        loading = findViewById(R.id.loading);
        container.findViewById(R.id.linkText).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSelectLinkText();
            }
        });
        container.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is Activity.RESULT_CANCELED, the same result the presenter uses for the link
                // text.
                closeView(0);
            }
        });
        setGBListener(this);
    }

    private void setupProviders() {
        // The container builds its provider buttons on the first setListener call and wires them
        // to this view.
        providerContainer.setListener(this);
        guidebookProvider = new GuidebookProvider();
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
    };
}
