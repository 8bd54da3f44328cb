/*
 * Keeps the account-creation state (provider, credentials, initial profile data, avatar file) and
 * restores it from, and saves it back to, a sticky CreateUserDataImpl on the EventBus. A submit is
 * checked and turned into a CreateUserRequest sent through the AccountApi. Format failures and
 * server errors go straight back to the presenter. Success arrives indirectly: onSuccess marks the
 * user signed in, and the CurrentUserState observer then reports createUserSuccessful.
 * registerObservers and unregisterObservers must be called as a pair.
 */
package com.sydato.android.app.activity.registration;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.CurrentUser;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.CreateUserDataImpl;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.GuidebookCredentials;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiRequest;
import com.sydato.android.network.ApiRequestAsync;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.CreateUserRequest;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

public class CreateUserInteractor {

    /**
     * Error codes handed to presenter.credentialsFormatFailed, which picks the toast text from
     * them.
     */
    public static final int FORMAT_ERROR_TYPE_EMAIL = 100;
    public static final int FORMAT_ERROR_TYPE_PASSWORD = 200;
    public static final int FORMAT_ERROR_TYPE_PASSWORD_MISMATCH = 300;
    private final Context context;
    private final AccountApi api;
    private final CreateUserPresenter presenter;

    // User model attributes
    private Provider provider;
    private Credentials credentials;
    /**
     * Its avatarUrl may be overwritten with a local file path, so a picked avatar survives a save
     * and restore.
     */
    private ErrorResponse.ErrorDoesNotExistData.InitialData profiledata;
    private File avatar;

    /**
     * Fires on changes to the current user. A null user is ignored, so only a signed-in user
     * counts as success.
     */
    private SmartObserver<CurrentUser> currentUserSmartObserver = new SmartObserver<CurrentUser>() {
        @Override
        public void update(CurrentUser data) {
            if (data != null) {
                presenter.setLoading(false);
                presenter.createUserSuccessful();
            }
        }
    };

    public CreateUserInteractor(Context context, CreateUserPresenter presenter) {
        this.context = context.getApplicationContext();
        this.presenter = presenter;
        this.api = ApiUtil.newApi(context.getApplicationContext());
    }

    /**
     * If a user is already signed in, success is reported at once and no request is sent.
     */
    public void submitProfileForCreation(String firstname, String lastname) {

        if(CurrentUserState.getInstance(context).getData() != null) {
            presenter.createUserSuccessful();
            return;
        }

        // Pending sticky data is consumed first, so the provider and credentials from the
        // launching screen go into the request.
        updateData();

        submitRequest(firstname, lastname);
    }

    /**
     * Used for email sign-up. When validation fails, the validators have already reported the
     * error and nothing is sent.
     */
    public void submitProfileForCreation(String firstname, String lastname, Credentials credentials) {

        if(CurrentUserState.getInstance(context).getData() != null) {
            presenter.createUserSuccessful();
            return;
        }

        updateData();

        Credentials newCredentials = validateCredentials(credentials);
        if (newCredentials != null) {
            setCredentials(newCredentials);
            submitRequest(firstname, lastname);
        }
    }

    public Provider getProvider() {
        return provider;
    }

    /**
     * removeStickyEvent consumes the event, so a second call finds nothing and leaves the current
     * fields and view unchanged.
     */
    public void updateData() {
        CreateUserData data = EventBus.getDefault().removeStickyEvent(CreateUserDataImpl.class);

        if (data != null) {


            this.credentials = data.getCredentials();
            this.provider = data.getProvider();
            this.profiledata = data.getInitialData();

            restoreAvatar();

            presenter.updateData(data);
        }
    }

    /**
     * Writes the avatar's local path into the profile data so restoreAvatar can rebuild the File
     * later. Without profile data the avatar is not saved.
     */
    public void saveStateData() {

        if (avatar != null && profiledata != null) {
            profiledata.setAvatarUrl(avatar.getAbsolutePath());
        }

        CreateUserDataImpl data = new CreateUserDataImpl();

        data.setProvider(provider);
        data.setData(profiledata);
        data.setCredentials(credentials);

        EventBus.getDefault().postSticky(data);
    }

    public void setAvatar(File file) {
        this.avatar = file;

        if (avatar != null && profiledata != null) {
            profiledata.setAvatarUrl(avatar.getAbsolutePath());
        }
    }

    public File getAvatar() {
        return avatar;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public void registerObservers() {
        EventBus.getDefault().register(this);

        CurrentUserState.getInstance(context.getApplicationContext()).addObserver(currentUserSmartObserver);
    }

    public void unregisterObservers() {
        EventBus.getDefault().unregister(this);

        CurrentUserState.getInstance(context.getApplicationContext()).deleteObserver(currentUserSmartObserver);
    }

    /**
     * Delivered through EventBus after register(this); it re-reads any newly posted sticky data.
     */
    public void onEventMainThread(CredentialsPresenter.NeedCreateUserEvent event) {
        updateData();
    }

    private void executeCreateUserRequest(CreateUserRequest request) {
        new CreateUser(request).execute(api);
    }

    /**
     * Returns without sending if the names fail AccountUtil.validateName. The request is only
     * executed when credentials are present. Gender is fixed to "not_specified" and the bundle id
     * is the app's package name.
     */
    private void submitRequest(String firstname, String lastname) {
        if(!AccountUtil.validateName(context, firstname,lastname)) {
            return;
        }

        CreateUserRequest request = new CreateUserRequest();
        request.setFirstName(firstname);
        request.setLastName(lastname);
        request.setGender("not_specified");
        request.setBundleId(context.getPackageName());

        if (avatar != null) {
            request.setAvatar(avatar);
        }

        if (provider != null) {
            request.setProvider(provider.getProvider());
        }


        if (credentials != null) {
            request.setCredentials(credentials.toQuery());
            executeCreateUserRequest(request);
        }
    }

    /**
     * The password is checked before the email, so a bad password stops the email check and only
     * one toast shows. Non-Guidebook credentials yield null.
     */
    private Credentials validateCredentials(Credentials credentials) {
        Credentials returnCredentials = null;
        if (credentials instanceof GuidebookCredentials) {
            GuidebookCredentials guidebookCredentials = (GuidebookCredentials) credentials;

            if (validatePassword(guidebookCredentials.getPassword())) {
                if (validateEmail(guidebookCredentials.getEmail())) {
                    returnCredentials = guidebookCredentials;
                }
            }
        }

        return returnCredentials;
    }

    private boolean validateEmail(String email) {
        boolean isValid = true;

        String pattern = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
        if (!email.matches(pattern)) {
            isValid = false;
            presenter.credentialsFormatFailed(FORMAT_ERROR_TYPE_EMAIL);
        }

        return isValid;
    }

    private boolean validatePassword(String password) {
        boolean isValid = true;

        // Requires at least 8 characters with no whitespace, at least one letter and at least one
        // character that is neither letter nor space. For example "password" fails with no
        // non-letter, "passw0rd" passes, and "pass 0rd!" fails on the space.
        String pattern = "^(?=.*[^a-zA-Z\\s])(?=.*[a-zA-Z])(?!.*\\s).{8,}$";
        if (!password.matches(pattern)) {
            isValid = false;
            presenter.credentialsFormatFailed(FORMAT_ERROR_TYPE_PASSWORD);
        }

        return isValid;
    }

    /**
     * Only non-empty paths that do not start with "http" become a File. Remote URLs stay URLs, and
     * an avatar already set in this session is kept.
     */
    private void restoreAvatar() {

        if(this.profiledata != null) {
            String avatarUrl = this.profiledata.getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("http")) {
                if (avatar == null) {
                    this.avatar = new File(avatarUrl);
                }
            }
        }
    }

    /**
     * Maps the async request lifecycle onto the presenter's loading indicator.
     */
    private class CreateUser extends ApiRequestAsync<UserSignInResponse> {

        private final CreateUserRequest request;

        private CreateUser(CreateUserRequest request) {
            this.request = request;
        }

        @Override
        protected ApiRequest<UserSignInResponse> getRequest() {
            return request;
        }

        @Override
        protected void onStart() {
            presenter.setLoading(true);
        }

        /**
         * Does not notify the presenter directly. Signing the user in updates CurrentUserState,
         * whose observer clears loading and reports success.
         */
        @Override
        protected void onSuccess(UserSignInResponse userSignInResponse) {
            AccountUtil.setUserSignedIn(userSignInResponse.getData(), context);
        }

        @Override
        protected void onError(ErrorResponse error) {
            presenter.setLoading(false);
            // Every error reaches the presenter; for email sign-up invalid input is also logged.
            if (credentials instanceof GuidebookCredentials && error.getType() == ErrorResponse.TYPE.INVALID_INPUT) {
                LogUtil.e("CreateUserFragment", "Invalid Input.");
            }
            presenter.createUserFailedWithError(error);
        }

        /**
         * A cancelled request only clears loading; no error is shown.
         */
        @Override
        protected void onCancel() {
            presenter.setLoading(false);
        }
    }
}
