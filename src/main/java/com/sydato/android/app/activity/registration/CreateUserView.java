/*
 * Runs the sign-up screen. After inflation it finds its child views, then turns clicks on the
 * submit button, terms link, avatar selector and provider buttons into calls on a
 * CreateUserPresenter, and gives the presenter setters and getters to drive the screen. It must be
 * inflated inside an ObservableActivity, and it forwards that activity's results to the presenter
 * from construction until it is detached. Child view fields are null until onFinishInflate runs,
 * and the presenter learns the view has loaded only once it is attached to a window.
 */
package com.sydato.android.app.activity.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.Credentials;
import com.sydato.android.ui.adapter.TermsAdapter;
import com.sydato.android.ui.view.Provider;

import java.util.List;

public class CreateUserView extends RelativeLayout implements View.OnClickListener, LoginProviderViewListener {

    private final CreateUserPresenter presenter;
    private ActivityDelegate activityObserver;
    private ObservableActivity activity;

    // view's member
    private ProviderContainerView providerContainer;
    private CreateUserInputFieldsView inputFieldsContainer;
    private TextView headerTextView;
    private ImageView avatarView;
    private View submit;
    private View progressBar;

    /**
     * Opens a dialog listing the entries of a TermsAdapter; tapping one passes its position to the
     * presenter, and the cancel button just dismisses it.
     */
    private final View.OnClickListener termsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final TermsAdapter adapter = new TermsAdapter(getContext());
            new AlertDialog.Builder(getContext())
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.onUserSelectTerms(which);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
        }
    };

    private final View.OnClickListener avatarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onSelectAvatar();
        }
    };

    public CreateUserView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast throws ClassCastException if the view is inflated with any other kind of
        // context.
        this.activity = (ObservableActivity) context;
        // The observer reads the presenter field when a result arrives, not when it is created, so
        // assigning presenter a few lines later is still in time.
        this.activityObserver = new ActivityDelegate.Observer() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

                presenter.onReceiveActivityResult(requestCode, resultCode, data);
                return super.onActivityResult(requestCode, resultCode, data);
            }
        };
        this.presenter = new CreateUserPresenter(this);
        activity.activityObservable.register(activityObserver);
    }

    /**
     * Submit is disabled exactly while the progress bar is visible.
     */
    public void updateLoading(boolean loading) {
        submit.setEnabled(!loading);

        if (loading) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Hands the activity's own launching intent back as the result data, then finishes the
     * activity.
     */
    public void closeView(int result) {
        activity.setResult(result, activity.getIntent());
        activity.finish();
    }

    public List<Provider> getProviders() {
        return providerContainer.getProviders();
    }

    public void setProviderViewEnabled(String provider, boolean enable) {
        providerContainer.setProviderViewEnabled(provider, enable);
    }

    public void setInputFieldsView(Provider provider) {
        inputFieldsContainer.showInputFields(provider);
    }

    public void setHeaderTextView(String headerText) {
        headerTextView.setText(headerText);
    }

    public ImageView getAvatarView() {
        return this.avatarView;
    }

    /**
     * True if either name field has text, or if the avatar shows a drawable whose tag is no longer
     * the placeholder id; a freshly bound screen with empty names and the placeholder avatar gives
     * false.
     */
    public boolean isProfileDataSet() {
        return !TextUtils.isEmpty(inputFieldsContainer.getFirstName()) ||
                !TextUtils.isEmpty(inputFieldsContainer.getLastName()) ||
                (avatarView.getDrawable() != null && !isPlacholderImage());
    }

    public void setFirstName(String firstName) {
        inputFieldsContainer.setFirstName(firstName);
    }

    public void setLastName(String lastName) {
        inputFieldsContainer.setLastName(lastName);
    }

    public void setInputCredentials(Credentials credentials) {
        inputFieldsContainer.setCredentials(credentials);
    }

    public Credentials getInputCredentials() {
        return inputFieldsContainer.getInputCredentials();
    }

    /**
     * Only the submit button registers this view as its click listener, so every click here is a
     * submit.
     */
    @Override
    public void onClick(View v) {
        handleSubmitClick();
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
        providerContainer.setListener(this);
        presenter.onViewLoad();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Balances the registration made in the constructor, so results stop reaching the
        // presenter once the view leaves the window.
        activity.activityObservable.unregister(activityObserver);
        presenter.onViewDestroy();
        super.onDetachedFromWindow();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Lets the presenter save its own state before the default view state is returned.
        presenter.saveInstanceState();
        return super.onSaveInstanceState();
    }

    private void bindView() {
        providerContainer = (ProviderContainerView) findViewById(R.id.provider_container);
        inputFieldsContainer = (CreateUserInputFieldsView) findViewById(R.id.input_fields_container);

        headerTextView = (TextView) findViewById(R.id.header_text);
        avatarView = (ImageView) findViewById(R.id.avatar);
        // The avatar starts tagged with the placeholder drawable id, and isPlacholderImage
        // compares against that tag, so a new image counts as profile data only if the tag is
        // changed with it.
        avatarView.setTag(R.drawable.img_placeholder);
        submit = findViewById(R.id.submit);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.terms).setOnClickListener(termsListener);
        findViewById(R.id.avatar_selector).setOnClickListener(avatarListener);
        submit.setOnClickListener(this);
    }

    private void handleSubmitClick() {
        String firstname = inputFieldsContainer.getFirstName();
        String lastname = inputFieldsContainer.getLastName();
        presenter.onUserSelectSubmit(firstname, lastname, inputFieldsContainer.getInputCredentials());
    }

    private boolean isPlacholderImage() {
        // getTag is cast to int, so the tag must stay a non-null Integer or this throws.
        return (int) avatarView.getTag() == R.drawable.img_placeholder;
    }
}
