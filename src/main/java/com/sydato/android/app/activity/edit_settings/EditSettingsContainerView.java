/*
 * Hosts the profile-editing screen, built from an inflated layout. When inflation finishes it
 * binds its child views, fills them from the stored current user, and wires up the change-password
 * and logout actions. setProviders sends each provider to one of four link-account rows, and
 * onPhotoResult passes photo results on to the avatar view. save reads the text fields and runs
 * them through validators in a fixed order; only when every one passes does it build a
 * SaveProfileRequest and run it asynchronously, and the success callback writes the returned user
 * back into CurrentUserState. onFinishInflate must have run before any public method, because all
 * of them use the bound views.
 */
package com.sydato.android.app.activity.edit_settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.ChangePasswordActivity;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiRequest;
import com.sydato.android.network.ApiRequestAsync;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.SaveProfileRequest;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.ProviderAccountsPersistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.LogUtil;
import com.sydato.android.util.ToastUtil;
import com.sydato.android.util.ViewUtils;
import com.rey.material.widget.Button;

import java.util.List;

public class EditSettingsContainerView extends LinearLayout {

    /**
     * Child views bound by id in onFinishInflate; each stays null until then.
     */
    EditText firstName;
    EditText lastName;
    EditSettingsAvatarView avatarView;
    EditText phoneNumber;
    EditSettingsLinkAccountView facebookView;
    EditSettingsLinkAccountView twitterView;
    EditSettingsLinkAccountView linkedinView;
    EditSettingsLinkAccountView googleView;
    GenderSpinner gender;
    EditText company;
    EditText position;
    EditText website;
    EditText contactEmail;

    TextView accountEmail;
    /**
     * User last passed to setCurrentUser; makeSaveRequest takes the profile id from it, so it must
     * be non-null before a save.
     */
    CurrentUser currentUser;

    View changePassword;
    View logout;

    /**
     * Starts ChangePasswordActivity from this view's context, which is the hosting activity rather
     * than the application context.
     */
    private View.OnClickListener changePasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
            getContext().startActivity(intent);
        }
    };

    /**
     * Signs out only when CurrentUserState holds a user, but finishes the host activity in both
     * cases; the cast requires this view to live inside an ObservableActivity.
     */
    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CurrentUserState instance = CurrentUserState.getInstance(getContext());
            final CurrentUser currentUser = instance.getData();
            if (currentUser != null) {
                AccountUtil.setUserSignedOut(getContext());
            }

            ((ObservableActivity) (getContext())).finish();
        }
    };

    public EditSettingsContainerView(Context context) {
        super(context);
    }

    public EditSettingsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSettingsContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Computed in onFinishInflate before setCurrentUser reads them: the main row text colour, and
     * the same colour with the configured placeholder alpha applied.
     */
    int textColorMain;
    int textColorPlaceholder;

    /**
     * Fills each field through ViewUtils.setViewText, which gets the value, a resource label and
     * both colours; a null user is still stored but leaves every view as inflated.
     */
    private void setCurrentUser(CurrentUser currentUser) {

        this.currentUser = currentUser;

        if (currentUser != null) {
            ViewUtils.setViewText(firstName, currentUser.getFirstName(), getResources().getString(R.string.FIRST_NAME), textColorMain, textColorPlaceholder);
            ViewUtils.setViewText(lastName, currentUser.getLastName(), getResources().getString(R.string.LAST_NAME), textColorMain, textColorPlaceholder);
            ViewUtils.setViewText(phoneNumber, currentUser.getPhoneNumber(), getResources().getString(R.string.PHONE), textColorMain, textColorPlaceholder);
            ViewUtils.setViewText(company, currentUser.getCompany(), getResources().getString(R.string.COMPANY), textColorMain, textColorPlaceholder);
            ViewUtils.setViewText(position, currentUser.getPosition(), getResources().getString(R.string.POSITION), textColorMain, textColorPlaceholder);
            ViewUtils.setViewText(contactEmail, currentUser.getContactEmail(), getResources().getString(R.string.EMAIL), textColorMain, textColorPlaceholder);
            ViewUtils.setViewText(website, currentUser.getWebsite(), getResources().getString(R.string.WEBSITE), textColorMain, textColorPlaceholder);

            // The account email gets an empty label and the placeholder colour in both colour
            // slots, so it is drawn in the dimmer colour.
            ViewUtils.setViewText(accountEmail, currentUser.getEmail(), "", textColorPlaceholder, textColorPlaceholder);

            // The avatar gets the user's first name along with the image URL.
            AccountUtil.setAvatar(getContext(), avatarView, currentUser.getAvatarUrl(), currentUser.getFirstName());
            gender.setGender(currentUser.getGender());
        }
    }

    /**
     * Order matters here: views are bound and colours computed before the stored user is loaded,
     * because setCurrentUser writes into those views with those colours.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstName = (EditText) findViewById(R.id.firstName);
        lastName = (EditText) findViewById(R.id.lastName);
        avatarView = (EditSettingsAvatarView) findViewById(R.id.avatar);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        facebookView = (EditSettingsLinkAccountView) findViewById(R.id.facebookView);
        twitterView = (EditSettingsLinkAccountView) findViewById(R.id.twitterView);
        linkedinView = (EditSettingsLinkAccountView) findViewById(R.id.linkedinView);
        googleView = (EditSettingsLinkAccountView) findViewById(R.id.googleView);
        gender = (GenderSpinner) findViewById(R.id.gender);

        company = (EditText) findViewById(R.id.company);
        position = (EditText) findViewById(R.id.position);
        website = (EditText) findViewById(R.id.website);
        contactEmail = (EditText) findViewById(R.id.email);

        accountEmail = (TextView) findViewById(R.id.accountEmail);

        changePassword = findViewById(R.id.changePassword);
        changePassword.setOnClickListener(changePasswordListener);

        // The logout view is cast to the material Button type but stored as a plain View, since
        // only a click listener is needed.
        logout = (Button) findViewById(R.id.logout);
        logout.setOnClickListener(logoutListener);

        textColorMain = getResources().getColor(R.color.row_text_main);
        // The alpha comes from an integer resource, passed through ColorUtil.percentTo255Scale and
        // then applied to the main row colour.
        textColorPlaceholder = ColorUtil.applyAlpha(getResources().getColor(R.color.row_text_main), ColorUtil.percentTo255Scale(getResources().getInteger(R.integer.row_text_placeholder_alpha)));

        CurrentUserState instance = CurrentUserState.getInstance(getContext());
        CurrentUser currentUser = instance.getData();
        setCurrentUser(currentUser);
    }

    /**
     * Reads the saved provider accounts once, then matches each provider's id by substring in the
     * order facebook, twitter, linkedin, google, and the first match wins. For example, an id of
     * "google_oauth2" goes to the google row. Ids that match none are skipped, and when two
     * providers match the same row, the later call overwrites the earlier one.
     */
    public void setProviders(List<Provider> providers) {

        ProviderAccountsPersistence accountsPersistence = new ProviderAccountsPersistence(getContext());
        List<ProviderAccount> providerAccounts = accountsPersistence.getAccounts();

        for (Provider provider : providers) {

            EditSettingsLinkAccountView linkAccountView = null;

            if (provider.getProvider().contains("facebook")) {
                linkAccountView = facebookView;
            } else if (provider.getProvider().contains("twitter")) {
                linkAccountView = twitterView;
            } else if (provider.getProvider().contains("linkedin")) {
                linkAccountView = linkedinView;
            } else if (provider.getProvider().contains("google")) {
                linkAccountView = googleView;
            }

            if (linkAccountView != null) {
                linkAccountView.setProvider(provider, AccountUtil.findProviderAccount(provider.getProvider(), providerAccounts));
            }
        }
    }
    /**
     * Returns the avatar view's own result, which tells the caller whether this request code was
     * handled.
     */
    public boolean onPhotoResult(int requestCode, int resultCode, Intent data) {

        return avatarView.onPhotoResult(requestCode, resultCode, data);
    }

    /**
     * Background save task. On success it replaces the stored current user with the one in the
     * response and registers the gender analytics property. On error it logs the error and shows a
     * toast, unless the not-authorized handler consumes it.
     */
    private static class Save extends ApiRequestAsync<SaveProfileResponse> {

        private final SaveProfileRequest request;
        /**
         * save passes the application context here, so the callbacks don't use the activity's
         * context.
         */
        private final Context context;

        private Save(SaveProfileRequest request, final Context context) {
            this.request = request;
            this.context = context;
        }

        @Override
        protected ApiRequest<SaveProfileResponse> getRequest() {
            return request;
        }

        /**
         * Nothing is shown while the save runs; save returns right away and the caller decides
         * what to show.
         */
        @Override
        protected void onStart() {
        }

        @Override
        protected void onSuccess(SaveProfileResponse response) {
            CurrentUser currentUser = response.getCurrentUser();

            CurrentUserState instance = CurrentUserState.getInstance(context);
            instance.setData(currentUser);

            // Stores the tracking value derived from the saved gender as a persistent analytics
            // property, so it is set again after every successful save.
            AnalyticsTrackerUtil.registerPersistentProperty("guide_user_gender", AccountUtil.getGenderTrackingValue(response.getCurrentUser().getGender()));
        }

        @Override
        protected void onError(ErrorResponse error) {
            LogUtil.e("EditProfileSave", error);

            // The toast appears only when consumeNotAuthorizedError returns false, meaning it did
            // not handle the error itself.
            if (!AccountUtil.consumeNotAuthorizedError(context, error, true)) {
                ToastUtil.showToastCenter(context, error.getStringId());
            }
        }

        @Override
        protected void onCancel() {
        }
    }

    /**
     * Builds a request keyed by the current user's id and the session value from SessionState. It
     * attaches the avatar file only when one was picked, and the names only when they are
     * non-null. The phone number is always set. The gender is read from the spinner when that view
     * is bound, and the four app profile strings go in one setAppProfile call. currentUser must be
     * non-null here.
     */
    public SaveProfileRequest makeSaveRequest(String firstNameString,
                                              String lastNameString,
                                              String phoneNumberString,
                                              String companyString,
                                              String positionString,
                                              String websiteString,
                                              String contactEmailString) {
        String gbst = SessionState.getInstance(getContext()).getData();

        SaveProfileRequest request = new SaveProfileRequest(currentUser.getId(), gbst);

        if (avatarView.getAvatarFile() != null) {
            request.setAvatar(avatarView.getAvatarFile());
        }

        if (firstNameString != null) {
            request.setFirstName(firstNameString);
        }

        if (lastNameString != null) {
            request.setLastName(lastNameString);
        }

        request.setPhoneNumber(phoneNumberString);

        if (gender != null) {
            request.setGender(gender.getGender());
        }

        request.setAppProfile(companyString, positionString, websiteString, contactEmailString);

        return request;
    }

    /**
     * Returns true once validation has passed and the request has been started, not when the
     * server accepts it; the outcome arrives later through the Save callbacks. The && chain stops
     * at the first failing validator. For example, a bad phone number means company, position,
     * website and email are never checked.
     */
    public boolean save() {
        boolean saved = false;

        String firstNameString = firstName.getText().toString();
        String lastNameString = lastName.getText().toString();
        String phoneNumberString = phoneNumber.getText().toString();
        String companyString = company.getText().toString();
        String positionString = position.getText().toString();
        String websiteString = website.getText().toString();
        String contactEmailString = contactEmail.getText().toString();

        // validate every field before sending the request
        if (AccountUtil.validateName(getContext(), firstNameString, lastNameString) &&
                AccountUtil.validatePhoneNumber(getContext(), phoneNumberString) &&
                AccountUtil.validateCompany(getContext(), companyString) &&
                AccountUtil.validatePosition(getContext(), positionString) &&
                AccountUtil.validateWebsite(getContext(), websiteString) &&
                AccountUtil.validateEmail(getContext(), contactEmailString)) {


            // Both the API object and the task get the application context.
            AccountApi api = ApiUtil.newApi(getContext().getApplicationContext());
            SaveProfileRequest saveProfileRequest =
                    makeSaveRequest(firstNameString, lastNameString,
                            phoneNumberString, companyString, positionString,
                            websiteString, contactEmailString);
            new Save(saveProfileRequest, getContext().getApplicationContext()).execute(api);

            saved = true;
        }

        return saved;
    }
}
