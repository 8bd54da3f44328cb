/*
 * Shows one third-party account row, with an icon, a name, a link button and a progress bar.
 * Tapping the button while unlinked shows the progress bar and asks the Provider for credentials;
 * onCredentialsReceived then queues an AccountLinkRequest, whose callbacks store the returned
 * account, restyle the button and log an analytics event. Tapping while linked opens a
 * confirmation dialog whose OK button queues an UnlinkAccountRequest, which reports back through
 * onUnlinkSuccess or onUnlinkError. The linked state is simply whether mProviderAccount is
 * non-null.
 */
package com.sydato.android.app.activity.edit_settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.controller.ProviderListener;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.network.LinkAccountRequest;
import com.sydato.android.network.LinkedAccountsApi;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.network.UnlinkAccountRequest;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.persistence.ProviderAccountsPersistence;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ToastUtil;
import com.rey.material.widget.Button;

public class EditSettingsLinkAccountView extends LinearLayout implements ProviderListener, UnlinkAccountRequest.Listener {

    private Provider mProvider;
    /**
     * Null means unlinked; isLinked, refreshLinkText and the click listener all depend on this.
     */
    private ProviderAccount mProviderAccount;

    private LinkedAccountsApi mApi;
    private ProviderAccountsPersistence mPersistence;

    private ImageView mProviderIcon;
    private TextView mProviderName;
    private Button mLinkButton;
    private ProgressBar mLoading;

    public EditSettingsLinkAccountView(Context context) {
        super(context);
    }

    public EditSettingsLinkAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSettingsLinkAccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called after inflation, because it writes into the bound name, icon and button
     * views.
     */
    public void setProvider(Provider provider, ProviderAccount providerAccount) {
        mProvider = provider;
        mProviderName.setText(mProvider.getTitle());
        mProviderAccount = providerAccount;
        mProvider.setIcon(mProviderIcon);
        refreshLinkText();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor this returns before binding, so the views, API and persistence stay
        // null there.
        if (isInEditMode()) return;

        mProviderIcon = (ImageView) findViewById(R.id.providerIcon);
        mProviderName = (TextView) findViewById(R.id.providerName);
        mLinkButton = (Button) findViewById(R.id.linkButton);
        mLoading = (ProgressBar) findViewById(R.id.loading);

        mApi = new LinkedAccountsApi(getContext().getApplicationContext());
        mPersistence = new ProviderAccountsPersistence(getContext().getApplicationContext());

        mLinkButton.setOnClickListener(mLinkClickListener);
    }

    @Override
    public void onDetachedFromWindow() {
        // Closes an open unlink dialog so that it isn't left on screen after the view leaves the
        // window.
        if (mUnlinkDialog != null && mUnlinkDialog.isShowing()) {
            mUnlinkDialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onCredentialsReceived(Provider provider, Credentials credentials) {
        AccountLinkRequest accountLinkRequest = new AccountLinkRequest(provider.getProvider(), credentials);
        // The link request runs through the shared RequestQueue singleton, so its callbacks arrive
        // later and not inside this call.
        RequestQueue.getInstance().queue(accountLinkRequest);
    }

    @Override
    public void onCancelled() {
        // Cancelling or failing to get credentials only hides the progress bar; the linked state
        // is unchanged.
        showDone();
    }

    @Override
    public void onError(ErrorResponse.TYPE errorType, String message) {
        showDone();
    }

    @Override
    public void onUnlinkSuccess() {
        // Clears the account first so that refreshLinkText picks the unlinked text, colour and
        // background.
        mProviderAccount = null;
        refreshLinkText();
        showDone();
    }

    @Override
    public void onUnlinkError(String error) {
        showDone();
    }

    private boolean isLinked() {
        return mProviderAccount != null;
    }

    private void showDone() {
        mLoading.setVisibility(GONE);
    }

    private void showLoading() {
        mLoading.setVisibility(VISIBLE);
    }

    /**
     * Chooses text, text colour and background from isLinked: primary styling when linked,
     * secondary when not.
     */
    private void refreshLinkText() {
        mLinkButton.setText(getResources().getString(isLinked() ? R.string.ACCOUNT_LINKED : R.string.ACCOUNT_LINK));
        mLinkButton.setTextColor(getResources().getColor(isLinked() ? R.color.button_primary_text : R.color.button_secondary_text));
        mLinkButton.setBackgroundDrawable(isLinked() ?
                getResources().getDrawable(R.drawable.primary_button_bgd_default) :
                getResources().getDrawable(R.drawable.secondary_button_bgd_default));
    }

    View.OnClickListener mLinkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isLinked()) {
                showUnlinkDialog();
            } else {
                showLoading();
                // request credentials; linking continues in onCredentialsReceived
                mProvider.getCredentials(EditSettingsLinkAccountView.this);
            }
        }
    };

    private class UnlinkDialogListener implements DialogInterface.OnClickListener {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            unlinkAccount();
        }
    }

    /**
     * Kept so onDetachedFromWindow can dismiss the dialog.
     */
    private Dialog mUnlinkDialog;

    private void showUnlinkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog message is the linked account's name; this method runs only when
        // mProviderAccount is non-null.
        builder.setMessage(mProviderAccount.getName());
        builder.setTitle(R.string.UNLINK_ACCOUNT);
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.setPositiveButton(R.string.OK, new UnlinkDialogListener());

        mUnlinkDialog = builder.show();
    }

    private void unlinkAccount() {
        showLoading();

        // Hands the current account, API, persistence and this view as listener to the request.
        Request<Object, String> request = new UnlinkAccountRequest(mProviderAccount, mApi, mPersistence, this);

        RequestQueue queue = RequestQueue.getInstance();
        queue.queue(request);
    }

    /**
     * Inner class, so its callbacks can update this row; the constructor passes in the outer
     * view's API and persistence.
     */
    private class AccountLinkRequest extends LinkAccountRequest {

        @Override
        public void onPreExecute() {
            // loading is already shown by the click listener
        }

        @Override
        public void onSuccess(LinkAccountResponse data) {
            // The base class handles the response first, before this row copies the returned
            // account and restyles itself.
            super.onSuccess(data);
            mProviderAccount = data.getData();
            refreshLinkText();
            showDone();

            trackLinking(data.getData().getProvider());
        }

        @Override
        public void onError(String error) {
            int errorResource = R.string.ERROR;
            // Matches the error string exactly, ignoring case: "409 conflict" shows the conflict
            // message, and any other text shows the generic error.
            if ("409 CONFLICT".equalsIgnoreCase(error)) {
                errorResource = R.string.ACCOUNT_LINK_CONFLICT;
            }
            ToastUtil.showToastCenter(getContext(), errorResource);
            showDone();
        }

        private AccountLinkRequest(String provider, Credentials credentials) {
            super(provider, credentials, mApi, mPersistence);
        }
    }

    private void trackLinking(String provider) {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder().setEvent("ThirdPartyAccountLinked")
                .addProperty("context", "account_management")
                .addProperty("service_provider", provider).build());
    }
}
