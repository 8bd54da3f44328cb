/*
 * Static helpers for the signed-in user: a sign-in and sign-out sequence over sessions, profile,
 * provider accounts, sync stores, alarms, analytics, messaging and push; image loading with
 * Picasso for avatars and covers; gender value mapping; and checks on sign-up and profile form
 * fields. Sign-in stores the session and profile and then starts syncing. Sign-out clears every
 * store that sign-in fills. consumeNotAuthorizedError also calls sign-out when an authorization
 * error arrives while a user is logged in. Image helpers pass every remote path through
 * addHttpToUrl before loading, and the validators show a centered toast for the first rule that
 * fails.
 */
package com.sydato.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;
import com.sydato.android.ProviderAccountDao;
import com.sydato.android.R;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.controller.Push;
import com.sydato.android.controller.TwitterClient;
import com.sydato.android.controller.sync.MyScheduleItemVersionManager;
import com.sydato.android.controller.sync.TodoVersionManager;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.UserProfileResponse;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.LogoutUser;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.CurrentUserAccountsState;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.ProviderAccountsPersistence;
import com.sydato.android.persistence.SessionState;
import com.rey.material.widget.EditText;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AccountUtil {

    private static final String CHARACTER_WHITE_SPACE = " ";
    /**
     * Accepts 4 to 20 characters, each a digit, parenthesis, hyphen, plus or space; "123" fails
     * and "+1 (555) 0100" (13 characters) passes.
     */
    private static final String REGEX_PHONE_NUMBER = "^[0-9\\(\\)\\-\\+ ]{4,20}$";
    /**
     * Shared length limit for the validators: a 50-character value passes and a 51-character value
     * fails.
     */
    private static final int DEFAULT_MAX_LENGTH = 50;

    /**
     * Returns the first account whose provider equals the given name, or null if none matches.
     */
    public static ProviderAccount findProviderAccount(String providerAccountName, List<ProviderAccount> accounts) {
        ProviderAccount providerAccount = null;

        for (ProviderAccount account : accounts) {
            if (account.getProvider().equals(providerAccountName)) {
                providerAccount = account;
                break;
            }
        }

        return providerAccount;
    }

    /**
     * Returns true only if each requested type has a matching account; with no types passed it
     * returns true, and with an empty account list and at least one type it returns false.
     */
    public static boolean hasAllAccountTypes(List<ProviderAccount> accounts, String ... accountTypes) {
        for (String accountType : accountTypes) {
            if (findProviderAccount(accountType, accounts) == null) {
                return false;
            }
        }

        return true;
    }

    public static List<String> createCurrentAccountTypes(ProviderAccountDao providerAccountDao) {
	    return createCurrentAccountTypes(providerAccountDao.loadAll());
    }    
    
    private static List<String> createCurrentAccountTypes(List<ProviderAccount> currentAccounts) {
        List<String> currentAccountTypes = new ArrayList<>();
        for (ProviderAccount providerAccount : currentAccounts) {
            currentAccountTypes.add(providerAccount.getProvider());
        }
        
        return currentAccountTypes;
    }

    /**
     * The request queue is cleared before logout so no queued request goes out after the session
     * ends. Stored user, session and provider data are cleared next, then sync data, alarms and
     * the to-do list. The setup state returns to 0, analytics drop the user id, messaging
     * disconnects and push is refreshed. The app-state callback runs last.
     */
    public static void setUserSignedOut(Context context) {
        RequestQueue.getInstance().clear();
        LogoutUser.logout(context);
        // This runs before CurrentUserState is cleared two lines below.
        CurrentUserState.getUserId(context); // result unused; called for its side effects
        SessionState.getInstance(context).clearData();
        CurrentUserState.getInstance(context).clearData();
        CurrentUserAccountsState.getInstance(context).clearData();
        CurrentUserAttendingEvents.getInstance().clearData();
        TwitterClient.logout(context);
        new ProviderAccountsPersistence(context).clearProviders();

        clearSyncData(context);

        ScheduleUtil.cancelAllAlarms(context);
        // Runs after clearSyncData, which has just removed the to-do database.
        TodoUtil.createTodoListIfNull(context, false);

        new MysSessionState(context).setSetupState(0);

        AnalyticsTrackerUtil.unregisterPersistentProperty("guide_user_id");
        AnalyticsTrackerUtil.registerPersistentProperty("guide_user_gender",
                "unknown");

        LayerClientManager.getInstance(context).disconnect();
        Push.get(context).refresh();

        AppStateUtil.onUserSignedOut(context);
    }

    /**
     * The session is stored before the profile and provider accounts, and all three are stored
     * before messaging connects, sync starts and push is refreshed. UserSignInResponse.Data is
     * passed to setUserProfile, so it must be a UserProfileResponse.Data.
     */
    public static void setUserSignedIn(UserSignInResponse.Data data, Context context) {
        SessionState.getInstance(context).setData(data.getGbst());
        setUserProfile(data, context);
        new ProviderAccountsPersistence(context).updateProviders(data.getAccounts());

        TodoUtil.createTodoListIfNull(context, false);
        
        AnalyticsTrackerUtil.registerPersistentProperty("guide_user_id",
	        data.getUser().getId());
        AnalyticsTrackerUtil.registerPersistentProperty("guide_user_gender",
                getGenderTrackingValue(data.getUser().getGender()));

        LayerClientManager.getInstance(context).connect();
        sync(context);
        Push.get(context).refresh();

        AppStateUtil.onUserSignedIn(context);
    }

    public static void setUserProfile(UserProfileResponse.Data data, Context context) {
        CurrentUser user = data.getUser();
        CurrentUserState.getInstance(context).setData(user);
        CurrentUserAccountsState.getInstance(context).setData(data.getAccounts());
    }

    @Deprecated
    public static int getDefaultAvatar(String gender) {
	    // Only the exact string "female" picks the female drawable; null, "male" or any other
	    // value gives the male one.
	    return "female".equals(gender) ? R.drawable.avatar_female : R.drawable.avatar_male;
    }

    public static String getGenderString(Context context, String gender) {
	    // Matching is case-sensitive, so "Male" or null shows the not-specified string.
	    return "male".equals(gender) ? context.getString(R.string.MALE)
            : "female".equals(gender) ? context.getString(R.string.FEMALE)
            : context.getString(R.string.GENDER_NOT_SPECIFIED);
    }

    public static String convertGenderToNewAPI(String gender) {
        // Maps only "not_specified" to "unspecified"; any other value, null included, is returned
        // as it is.
        return "not_specified".equals(gender) ? "unspecified" : gender;
    }

    public static String convertGenderToOldAPI(String gender) {
        return "unspecified".equals(gender) ? "not_specified" : gender;
    }

    public static String addHttpToUrl(String url, Context context) {
        String newUrl = url;
        // A URL that starts with "http" and has no "//localhost" is returned unchanged. The
        // branches below are tried in order, and the first match wins.
        if (!url.startsWith("http") || url.contains("//localhost")) {
            if (url.startsWith("//" + DeviceUtil.getLocalhostIp(context))) {
                newUrl = "http:" + url;
            } else if (url.startsWith("/media/upload/users/")) {
                newUrl = "http://" + DeviceUtil.getLocalhostIp(context) + ":8000" + url;
            } else if (url.startsWith("//localhost")) {
                newUrl = url.replace("//localhost", "http://" + DeviceUtil.getLocalhostIp(context));
            } else if (url.startsWith("http://localhost")) {
                // String.replace changes every occurrence of "localhost" in the URL, not just the
                // first.
                newUrl = url.replace("localhost", DeviceUtil.getLocalhostIp(context));
            } else {
                // Any other value, such as a path starting with two slashes, gets "https:" in
                // front.
                newUrl = "https:" + url;
            }
        }
        return newUrl;
    }

    /**
     * The thumbnail path adds "-60" before the last dot, so "a/b.jpg" becomes "a/b-60.jpg". A path
     * with no dot is used as it is. The placeholder is built with the full-size flag off.
     */
    public static void setAvatarThumbnail(Context context, ImageView avatarImageView, String avatarPath, String firstName, boolean shouldLoadSmallImage) {
        // append "-60" to the file name to request the thumbnail variant
        if (!TextUtils.isEmpty(avatarPath) && shouldLoadSmallImage) {
            int lastIndexOfDot = avatarPath.lastIndexOf(".");
            if (lastIndexOfDot != -1) {
                avatarPath = avatarPath.substring(0, lastIndexOfDot)
                        + "-" + "60"
                        + avatarPath.substring(lastIndexOfDot, avatarPath.length());
            }

        }
        setAvatar(context, avatarImageView, avatarPath, firstName, false);
    }

    public static void setAvatar(Context context, ImageView avatarImageView, String avatarPath, String firstName) {
        setAvatar(context, avatarImageView, avatarPath, firstName, true);
    }

    private static void setAvatar(Context context, ImageView avatarImageView, String avatarPath, String firstName, boolean loadFullSize) {
        // Cancelling first keeps an earlier load aimed at this view, such as one started for a
        // recycled list row, from replacing the new image.
        Picasso.with(context).cancelRequest(avatarImageView);
        Drawable placeholder = AvatarPlaceholderDrawer.createAvatar(context, firstName, loadFullSize);
        // The placeholder is set at once, so an empty path still leaves the view showing it.
        avatarImageView.setImageDrawable(placeholder);
        if (!TextUtils.isEmpty(avatarPath)) {
            Picasso.with(context)
                    .load(AccountUtil.addHttpToUrl(avatarPath, context))
                    .transform(new CircleTransformation())
                    .placeholder(placeholder)
                    .fit()
                    .centerCrop()
                    .into(avatarImageView);
        }
    }

    public static void setCover(Context context, ImageView coverImageView, String coverPath, String firstName) {
        // The color comes from the first name and stays visible until the blurred cover loads, or
        // for good if the path is empty.
        int background = AvatarPlaceholderDrawer.getBackgroundColor(firstName);
        //Set placeholder color
        coverImageView.setBackgroundColor(background);
        if (!TextUtils.isEmpty(coverPath)) {
            getCoverRequestCreator(context, coverPath)
                    .fit()
                    .into(coverImageView);
        }
    }

    /**
     * Builds the request without a target, so callers add fit and into, as setCover does.
     */
    public static RequestCreator getCoverRequestCreator(Context context, String coverPath) {
        return Picasso.with(context)
                .load(AccountUtil.addHttpToUrl(coverPath, context))
                .transform(new BlurTransformation(context))
                .centerCrop();
    }

    /**
     * An empty path loads the given resource instead. The placeholder is attached only for a
     * positive resource id.
     */
    public static RequestCreator getPicassoCreator(Context context, int defaultAvatarResourceId, String imagePath) {
        Picasso picasso = Picasso.with(context);
        RequestCreator creator;
        if (TextUtils.isEmpty(imagePath)) {
            creator = picasso.load(defaultAvatarResourceId);
        } else {
            creator = picasso.load(addHttpToUrl(imagePath, context));
        }
        creator.transform(new CircleTransformation());
        if (defaultAvatarResourceId > 0) {
            creator.placeholder(defaultAvatarResourceId);
        }
        return creator;
    }

    /**
     * Same as the path overload, but a null file selects the default resource.
     */
    public static RequestCreator getPicassoCreator(Context context, int defaultAvatarResourceId, File imageFile) {
        Picasso picasso = Picasso.with(context);
        RequestCreator creator;
        if (imageFile == null) {
            creator = picasso.load(defaultAvatarResourceId);
        } else {
            creator = picasso.load(imageFile);
        }
        creator.transform(new CircleTransformation());
        if (defaultAvatarResourceId > 0) {
            creator.placeholder(defaultAvatarResourceId);
        }
        return creator;
    }

    @Deprecated
    public static void setCover(Context context, ImageView coverImageView, String coverPath) {
        if (!TextUtils.isEmpty(coverPath)) {
            Picasso.with(context)
                    .load(AccountUtil.addHttpToUrl(coverPath,context))
                    .placeholder(R.drawable.cover_placeholder)
                    .fit()
                    .centerCrop()
                    .into(coverImageView);
        } else {
            coverImageView.setImageResource(R.drawable.cover_placeholder);
        }
    }

    public static void setAvatarFromFile(Context context, ImageView avatarImageView, File imageFile, String firstName) {
        Drawable placeholder = AvatarPlaceholderDrawer.createAvatar(context, firstName, true);

        // A missing file shows only the name-based placeholder and starts no load.
        if (imageFile.exists()) {
            Picasso.with(context)
                    .load(imageFile)
                    .transform(new CircleTransformation())
                    .placeholder(placeholder)
                    .fit()
                    .centerCrop()
                    .into(avatarImageView);
        } else {
            avatarImageView.setImageDrawable(placeholder);
        }
    }

    @Deprecated
    public static void setAvatar(Context context, ImageView avatarImageView, File imageFile, String gender) {
        if (imageFile != null) {
            Picasso.with(context)
                    .load(imageFile)
                    .placeholder(getDefaultAvatar(gender))
                    .fit()
                    .centerCrop()
                    .into(avatarImageView);
        } else {
            avatarImageView.setImageResource(getDefaultAvatar(gender));
        }
    }

    @Deprecated
    public static void setCover(Context context, ImageView coverImageView, File imageFile) {
        if (imageFile != null) {
            Picasso.with(context)
                    .load(imageFile)
                    .placeholder(R.drawable.cover_placeholder)
                    .fit()
                    .centerCrop()
                    .into(coverImageView);
        } else {
            coverImageView.setImageResource(R.drawable.cover_placeholder);
        }
    }

    /**
     * Keeps device account names that match the email pattern. Duplicates are dropped, and the
     * rest stay in the order the AccountManager returns them.
     */
    public static List<String> getUserEmails(Context context) {
        ArrayList<String> emails = new ArrayList<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                if (!emails.contains(possibleEmail)) {
                    emails.add(possibleEmail);
                }
            }
        }

        return emails;
    }

    public static void attachEmailAutoCompleter(EditText emailEditText) {
        // The suggestion list is read once, when the adapter is attached; accounts added later do
        // not appear.
        ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<>(emailEditText.getContext(),
                                                                      R.layout.auto_complete_textview_dropdown,
                                                                      AccountUtil.getUserEmails(emailEditText.getContext()));
        emailEditText.setThreshold(0);
        emailEditText.setAdapter(autoCompleteAdapter);
    }

    public static boolean validateName(Context context, String signUpFirstName, String signUpLastName) {
        // The single bar evaluates both emptiness checks. A name made only of spaces counts as
        // empty. Only the first failing rule shows a toast: empty names first, then first-name
        // length, then last-name length.
        if (isStringEmpty(signUpFirstName) | isStringEmpty(signUpLastName)) {
            ToastUtil.showToastCenter(context, R.string.FULL_NAME_REQUIRED);
            return false;
        } else if (isStringTooLong(signUpFirstName)) {
            ToastUtil.showToastCenter(context, R.string.FIRST_NAME_LENGTH);
        } else if (isStringTooLong(signUpLastName)) {
            ToastUtil.showToastCenter(context, R.string.LAST_NAME_LENGTH);
        } else {
            return true;
        }

        return false;
    }

    public static boolean validateCompany(Context context, String company) {
        if (isStringTooLong(company)) {
            ToastUtil.showToastCenter(context, R.string.COMPANY_LENGTH);
            return false;
        }

        return true;
    }

    public static boolean validatePosition(Context context, String position) {
        if (isStringTooLong(position)) {
            ToastUtil.showToastCenter(context, R.string.POSITION_LENGTH);
            return false;
        }

        return true;
    }

    public static boolean validateWebsite(Context context, String website) {
        // An empty or spaces-only website passes. Otherwise length is checked before the URL
        // pattern, so an over-long value gets only the length toast.
        if (!isStringEmpty(website)) {
            if (isStringTooLong(website)) {
                ToastUtil.showToastCenter(context, R.string.WEBSITE_LENGTH);
                return false;
            } else if (!Patterns.WEB_URL.matcher(website).matches()) {
                ToastUtil.showToastCenter(context, R.string.ENTER_VALID_WEBSITE);
                return false;
            }
        }

        return true;
    }

    public static boolean validateEmail(Context context, String emailAddress) {
        // Same order as validateWebsite: empty passes, then length is checked, then the email
        // pattern.
        if (!isStringEmpty(emailAddress)) {
            if (isStringTooLong(emailAddress)) {
                ToastUtil.showToastCenter(context, R.string.EMAIL_LENGTH);
                return false;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                ToastUtil.showToastCenter(context, R.string.ENTER_VALID_EMAIL);
                return false;
            }
        }

        return true;
    }

    public static boolean validatePhoneNumber(Context context, String phoneNumber) {
        // An empty number passes. A non-empty one must match REGEX_PHONE_NUMBER as a whole.
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (!phoneNumber.matches(REGEX_PHONE_NUMBER)) {
                ToastUtil.showToastCenter(context, R.string.ENTER_VALID_PHONE_NUMBER);
                return false;
            }
        }

        return true;
    }
    
    public static String getGenderTrackingValue(String gender) {
	    // Unlike getGenderString, matching ignores case: "MALE" gives "m", "Female" gives "f", and
	    // null gives "unknown".
	    return ("male".equalsIgnoreCase(gender)) 
                ? "m" :
                   ("female".equalsIgnoreCase(gender))
                           ? "f"
                           : "unknown";
    }

    private static boolean isStringEmpty(String string) {
        // Only the space character is removed, so a string of tabs is not empty; "   " becomes ""
        // and counts as empty.
        return string == null || TextUtils.isEmpty(string.replaceAll(CHARACTER_WHITE_SPACE, ""));
    }

    private static boolean isStringTooLong(String string) {
        return isStringTooLong(string, DEFAULT_MAX_LENGTH);
    }

    private static boolean isStringTooLong(String string, int maxLength) {
        return string.length() > maxLength;
    }

    /**
     * Schedule and to-do data are pulled down before local changes are pushed up.
     */
    private static void sync(Context context) {
        ScheduleUtil.syncDown(context);
        TodoUtil.syncDown(context);

        ScheduleUtil.syncUp(context);
        TodoUtil.syncUp(context);
    }

    /**
     * The version markers are cleared together with their databases, so the next sign-in syncs
     * from an empty state.
     */
    private static void clearSyncData(Context context) {
        TodoUtil.clearTodoDb(context);
        TodoVersionManager todoVersionManager = new TodoVersionManager();
        todoVersionManager.clearLastSyncedUp(context);
        todoVersionManager.clearLastSyncedDown(context);

        ScheduleUtil.clearMyScheduleItemSyncDb(context);

        MyScheduleItemVersionManager myScheduleItemVersionManager = new MyScheduleItemVersionManager();
        myScheduleItemVersionManager.clearLastSyncedUp(context);
        myScheduleItemVersionManager.clearLastSyncedDown(context);

        ScheduleUtil.clearEventConnectionDb(context);
    }

    /**
     * Returns true only when the error is NOT_AUTHORIZED and a user is logged in, in which case
     * the user is signed out. Any other error, or the same error with nobody logged in, returns
     * false and leaves the caller to handle it.
     */
    public static boolean consumeNotAuthorizedError(Context context, ErrorResponse errorResponse, boolean showToast) {
        boolean errorConsumed = false;
        if (errorResponse.getType() == ErrorResponse.TYPE.NOT_AUTHORIZED) {
            SessionState sessionState = SessionState.getInstance(context);
            if (sessionState.isUserLoggedIn()) {
                if (showToast) {
                    ToastUtil.showToastCenter(context, R.string.NOT_AUTHORIZED_SIGN_OUT);
                }
                setUserSignedOut(context);
                errorConsumed = true;
            }
        }

        return errorConsumed;
    }

    /**
     * Matches against both the current id and the legacy id; a null public id is never the current
     * user.
     */
    public static boolean isCurrentUser(Context context, PublicUser user) {
        String publicUserId = user.getId();

        String currentUserId = CurrentUserState.getUserId(context);
        String currentUserIdLegacy = CurrentUserState.getUserIdLegacy(context);

        return (
                (publicUserId != null) && (
                        (currentUserId != null && currentUserId.equals(publicUserId)) ||
                                (currentUserIdLegacy != null && currentUserIdLegacy.equals(publicUserId)))
        );
    }

    /**
     * Joins the non-empty position and company with ", ", for example "position, company", and
     * hides the view when both are empty. A null view is ignored.
     */
    public static void setTitleView(PublicUser user, TextView titleView) {
        if (titleView != null) {
            List<String> titleStringList = new ArrayList<>();

            if (!TextUtils.isEmpty(user.getPosition())) {
                titleStringList.add(user.getPosition());
            }

            if (!TextUtils.isEmpty(user.getCompany())) {
                titleStringList.add(user.getCompany());
            }

            if (!titleStringList.isEmpty()) {
                titleView.setText(TextUtils.join(", ", titleStringList));
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }
}
