/*
 * Mediates between CreateUserView and two interactors: CreateUserInteractor for creating the
 * account and LinkProviderInteractor for linking further sign-in providers. onViewLoad restores
 * the sticky data, builds the avatar picker and cache target, and registers observers.
 * onViewDestroy unregisters them, and saveInstanceState pushes typed credentials and both
 * interactors' state back to sticky storage. After creation succeeds it tracks analytics, deletes
 * the cached avatar, and either closes the view with RESULT_OK at once or waits for pending link
 * requests, closing in finishLinkingRequests. The avatar comes from the picker, a restored local
 * file, or a remote URL downloaded into a cache file that becomes the upload avatar.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.controller.ProfileImagesEditor;
import com.sydato.android.controller.abtesting.ABTestUtil;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.picasso.PicassoCacheTarget;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ToastUtil;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class CreateUserPresenter
        implements ProfileImagesEditor.Listener, LinkProviderPresenter, PicassoCacheTarget.PicassoCacheListener {

    private final CreateUserView view;
    private final CreateUserInteractor interactor;
    private final LinkProviderInteractor linkInteractor;
    private ProfileImagesEditor profileImagesEditor;
    private PicassoCacheTarget target;
    /**
     * File name given to the PicassoCacheTarget; cleanCache deletes a file of this name from the
     * app cache directory.
     */
    private final String AVATAR_CACHE_NAME = "avatar_cache.png";

    public CreateUserPresenter(CreateUserView view) {
        this.view = view;
        this.interactor = new CreateUserInteractor(view.getContext(), this);
        this.linkInteractor = new LinkProviderInteractor(view.getContext(), this);
    }

    /**
     * Null credentials mean the basic fields are showing, so no email or password validation runs.
     */
    public void onUserSelectSubmit(String firstname, String lastname, Credentials credentials) {
        if (credentials == null) {
            interactor.submitProfileForCreation(firstname, lastname);
        } else {
            interactor.submitProfileForCreation(firstname, lastname, credentials);
        }
    }

    /**
     * Item 0 opens the terms URL; any other value opens the privacy URL.
     */
    public void onUserSelectTerms(int item) {

        final int stringRes = item == 0 ? R.string.url_terms : R.string.url_privacy;

        Intent intent = new Intent(view.getContext(), WebActivity.class);
        intent.putExtra("dataSource", view.getContext().getString(stringRes));
        view.getContext().startActivity(intent);
    }

    public void onSelectAvatar() {
        if (profileImagesEditor != null) {
            profileImagesEditor.onAvatarClicked();
        }
    }

    /**
     * Requires onViewLoad to have run, since profileImagesEditor is only created there.
     */
    public void onReceiveActivityResult(int requestCode, int resultCode, Intent data) {
        profileImagesEditor.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sticky data is consumed before the picker and cache target exist; they must exist before
     * picker results or profileDataReceived arrive.
     */
    public void onViewLoad() {
        interactor.updateData();

        target = new PicassoCacheTarget(view.getContext(), AVATAR_CACHE_NAME, this);
        profileImagesEditor = new ProfileImagesEditor((Activity) view.getContext());
        profileImagesEditor.setListener(this);

        interactor.registerObservers();
    }

    public void onViewDestroy() {
        interactor.unregisterObservers();
    }

    /**
     * Credentials are only available while the full fields are visible. Otherwise the interactor
     * keeps the ones it already holds before both states are posted as sticky events.
     */
    public void saveInstanceState() {
        final Credentials credentials = view.getInputCredentials();

        if (credentials != null) {
            interactor.setCredentials(credentials);
        }

        interactor.saveStateData();
        linkInteractor.saveStateData();
    }

    public void onSelectProvider(Provider provider) {
        linkInteractor.linkSelectedProvider(provider);
    }

    @Override
    public void onPickStarted() {
    }

    @Override
    public void onPickDone() {
    }

    @Override
    public void onCropStarted() {
    }

    @Override
    public void onCropDone() {
    }

    /**
     * The picked file is always stored for upload, even when no avatar view is available to show
     * it.
     */
    @Override
    public void onAvatarSet(File file) {
        if (view.getAvatarView() != null) {
            setAvatar(view.getContext(), view.getAvatarView(), file);
        }

        interactor.setAvatar(file);
    }

    @Override
    public void onCoverSet(File file) {
    }

    public void setLoading(boolean isLoading) {
        view.updateLoading(isLoading);
    }

    /**
     * Loading shows for as long as the link interactor reports it cannot proceed.
     */
    @Override
    public void updateData(boolean canProceed) {
        setLoading(!canProceed);
    }

    /**
     * ALREADY_EXISTS gets a dedicated message; any other type shows the error's own string
     * resource.
     */
    public void createUserFailedWithError(ErrorResponse error) {

        if(error.getType() == ErrorResponse.TYPE.ALREADY_EXISTS) {
            ToastUtil.showToastCenter(
                    view.getContext(),
                    view.getContext().getString(R.string.USERNAME_ALREADY_EXISTS));
        } else {
            ToastUtil.showToastCenter(view.getContext(), error.getStringId());
        }
    }

    /**
     * If performLinkProviderRequests returns false the view closes immediately; otherwise closing
     * is left to finishLinkingRequests.
     */
    public void createUserSuccessful() {
        trackUserCreated();
        cleanCache();

        if(!linkInteractor.performLinkProviderRequests()) {
            view.closeView(Activity.RESULT_OK);
        }
    }

    @Override
    public void linkCredentialsSuccessful(String provider) {
        view.setProviderViewEnabled(provider, false);
    }

    @Override
    public void linkSuccessful(String provider) {

    }

    /**
     * The conflict text is chosen when the error string is "CONFLICT" in any case or the type is
     * ALREADY_EXISTS. A provider name is appended, as in "<message> (x)", and the provider's view
     * is enabled again so it can be retried.
     */
    @Override
    public void linkFailedWithError(String provider, ErrorResponse.TYPE type, String error) {

        int defaultMessageRes;
        if ("CONFLICT".equalsIgnoreCase(error) || type == ErrorResponse.TYPE.ALREADY_EXISTS) {
            defaultMessageRes = R.string.ACCOUNT_LINK_CONFLICT;
        } else {
            defaultMessageRes = R.string.ERROR;
        }

        if (TextUtils.isEmpty(provider)) {
            ToastUtil.showToastCenter(view.getContext(), defaultMessageRes);
        } else {
            String errorMessage = view.getContext()
                    .getString(defaultMessageRes) + " (" + provider + ")";
            ToastUtil.showToastCenter(view.getContext(), errorMessage);
        }

        view.setProviderViewEnabled(provider, true);
    }

    /**
     * Fields are filled only if the view holds no profile data yet and the current provider is
     * "guidebook". A remote avatar is both cached to a file for upload and displayed.
     */
    @Override
    public void profileDataReceived(String firstName, String lastName, String avatarUrl) {

        boolean isGuidebookProvider = (interactor.getProvider() != null && interactor.getProvider().getProvider().equals("guidebook"));

        if(!view.isProfileDataSet() && isGuidebookProvider) {
            view.setFirstName(firstName);
            view.setLastName(lastName);

            cacheAvatar(view.getContext(), avatarUrl);
            setAvatar(view.getContext(), view.getAvatarView(), avatarUrl);
        }
    }

    @Override
    public void finishLinkingRequests() {
        setLoading(false);
        view.closeView(Activity.RESULT_OK);
    }

    /**
     * The downloaded image's cache file becomes the avatar that is uploaded with the request.
     */
    @Override
    public void onFinished(Bitmap bitmap, File cachedBitmap) {
        interactor.setAvatar(cachedBitmap);
    }

    /**
     * Unknown codes show nothing.
     */
    public void credentialsFormatFailed(int errorType) {
        if (errorType == CreateUserInteractor.FORMAT_ERROR_TYPE_EMAIL) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.BAD_EMAIL_FORMAT), Toast.LENGTH_SHORT).show();
        } else if (errorType == CreateUserInteractor.FORMAT_ERROR_TYPE_PASSWORD) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.INVALID_PASSWORD), Toast.LENGTH_SHORT).show();
        } else if (errorType == CreateUserInteractor.FORMAT_ERROR_TYPE_PASSWORD_MISMATCH) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.PLEASE_CONFIRM_PASSWORD), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For example, with provider "x" and first name "Ann", x's view is disabled, the header is
     * formatted with "Ann" and the basic fields are shown.
     */
    public void updateData(CreateUserData data) {
        boolean isDataSet = data != null && data.getInitialData() != null;
        ErrorResponse.ErrorDoesNotExistData.InitialData profiledata = isDataSet ? data.getInitialData() : null;

        setLinkedProvidersState();

        if (data == null || data.getProvider() == null || data.getProvider().getProvider().equals("guidebook")) {
            view.setHeaderTextView(view.getContext().getString(R.string.COMPLETE_PROFILE_HEADER_SUBTEXT));
        } else {
            view.setProviderViewEnabled(data.getProvider().getProvider(), false);

            view.setHeaderTextView(view.getContext().getString(R.string.COMPLETE_PROFILE_HEADER_SUBTEXT_OTHER, profiledata == null ? "" : profiledata.getFirstName()));
        }

        // Without data the field group keeps the layout's initial visibility.
        if (data != null) {
            view.setInputFieldsView(data.getProvider());
        }

        // A local avatar file wins over the URL, and an empty URL shows the placeholder.
        if (view.getAvatarView() != null) {

            String url = isDataSet ? profiledata.getAvatarUrl() : "";

            File avatarFile = interactor.getAvatar();

            if (avatarFile != null) {
                setAvatar(view.getContext(), view.getAvatarView(), avatarFile);
            } else {
                setAvatar(view.getContext(), view.getAvatarView(), url);
            }
        }

        if (isDataSet && !TextUtils.isEmpty(profiledata.getFirstName())) {
            view.setFirstName(profiledata.getFirstName());
        }

        if (isDataSet && !TextUtils.isEmpty(profiledata.getLastName())) {
            view.setLastName(profiledata.getLastName());
        }

        if (data != null) {
            view.setInputCredentials(data.getCredentials());
        }
    }

    /**
     * Tracks only when a queued "GuideUserSignup" event and a provider both exist. In the
     * onboarding context it adds the experiment properties and also records a conversion.
     */
    private void trackUserCreated() {
        TrackerEvent event = AnalyticsTrackerUtil.dequeueTrackingEvent("GuideUserSignup");
        Provider provider = interactor.getProvider();

        if (event != null && provider != null) {
            event = event.addProperty("service_provider", provider.getProvider());

            String context = event.getProperty("context");

            if ("onboarding".equals(context)) {

                String experience = ABTestUtil.getExperienceFromSavedVariation("ExperienceChosen", "OnboardingWithExplore");

                event.addProperty("experiment", "onboarding_experiment_2")
                     .addProperty("experience", experience);

                ABTestUtil.trackConversionEvent("GuideUserSignup");
            }

            AnalyticsTrackerUtil.trackEvent(event);
        }
    }

    /**
     * The tag records what the view shows: 0 for a loaded image, the placeholder's resource id for
     * the placeholder.
     */
    private void setAvatar(Context context, ImageView avatarView, String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarView.setTag(0);
            RequestCreator creator = AccountUtil.getPicassoCreator(context, R.drawable.img_placeholder, avatarUrl);
            creator.fit().centerCrop().into(avatarView);
        } else {
            avatarView.setTag(R.drawable.img_placeholder);
            avatarView.setImageResource(R.drawable.img_placeholder);
        }
    }

    private void setAvatar(Context context, ImageView avatarView, File file) {
        if (file != null) {
            avatarView.setTag(0);
            RequestCreator creator = AccountUtil.getPicassoCreator(context, R.drawable.img_placeholder, file);
            creator.fit().centerCrop().into(avatarView);
        } else {
            avatarView.setTag(R.drawable.img_placeholder);
            avatarView.setImageResource(R.drawable.img_placeholder);
        }
    }

    /**
     * Deletes the old cache file before loading, so the target's onFinished supplies a freshly
     * written file.
     */
    private void cacheAvatar(Context context, String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            cleanCache();

            RequestCreator creator = AccountUtil.getPicassoCreator(context, R.drawable.img_placeholder, avatarUrl);
            creator.into(target);
        }
    }

    private void cleanCache() {
        FileUtils.deleteQuietly(new File(view.getContext().getCacheDir(), AVATAR_CACHE_NAME));
    }

    /**
     * Each provider view is enabled unless that provider is already linked.
     */
    private void setLinkedProvidersState() {
        Set<String> linkedProviders = linkInteractor.getLinkedProviders();

        List<Provider> providers = view.getProviders();

        for(Provider provider: providers) {
            String providerName = provider.getProvider();
            boolean enabled = !linkedProviders.contains(providerName);
            view.setProviderViewEnabled(providerName, enabled);
        }
    }
}
