/*
 * Shows a prompt asking an attendee to finish their profile, with "later" and "update now"
 * buttons. shouldShowAlertBanner decides visibility from a stored "already shown" flag, the
 * logged-in user, and attendance at the current guide. refresh fills the text and avatar only
 * while that check passes. An observer on the attending-events set reruns refresh while the view
 * is attached. Either button stores the flag so the banner stops qualifying, and posts a sticky
 * AttendeeAlertBannerClicked event.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.activity.edit_settings.EditSettingsActivity;
import com.sydato.android.messaging.event.AttendeeAlertBannerClicked;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

public class AttendeeAlertBannerView extends RelativeLayout {

    private View mAvatar;
    private ImageView mAvatarImage;
    private View mAvatarEmpty;
    private View mButtonLater;
    private View mButtonUpdateNow;
    private TextView mBannerText;

    private Context mContext;

    public AttendeeAlertBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    /**
     * Every condition must hold, and they are checked left to right. The null check on user comes
     * before isUserProfileComplete(user), so that call never gets a null user. A GUIDE_ID of 0 or
     * less means there is no current guide, and the banner is not shown.
     */
    public static boolean shouldShowAlertBanner(Context context) {
        CurrentUser user = CurrentUserState.getInstance(context).getData();
        return !SharedPreferencesUtil.getBooleanPreference(context, "attendee_alert_banner_shown") &&
                user != null &&
                SessionState.getInstance(context).isUserLoggedIn() &&
                GlobalsUtil.GUIDE_ID > 0L &&
                CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID) &&
                !isUserProfileComplete(user);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        // In a layout editor preview the children are not looked up and no listeners are set, so
        // the fields stay null.
        if (!isInEditMode()) {
            mAvatar = findViewById(R.id.avatar);
            mAvatarImage = (ImageView) findViewById(R.id.avatarImage);
            mAvatarEmpty = findViewById(R.id.avatarEmpty);

            mButtonLater = findViewById(R.id.buttonLater);
            mButtonUpdateNow = findViewById(R.id.buttonUpdateNow);

            mButtonLater.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting this flag makes shouldShowAlertBanner return false from then on. The
                    // sticky post still reaches subscribers that register after the click.
                    SharedPreferencesUtil.setPreference(mContext,
                            "attendee_alert_banner_shown",
                            true, SharedPreferencesUtil.PREF_TYPE.BOOLEAN);
                    EventBus.getDefault().postSticky(new AttendeeAlertBannerClicked());
                }
            });

            mButtonUpdateNow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the settings screen, then dismisses the banner the same way "later"
                    // does.
                    EditSettingsActivity.start(getContext());
                    SharedPreferencesUtil.setPreference(mContext,
                            "attendee_alert_banner_shown",
                            true, SharedPreferencesUtil.PREF_TYPE.BOOLEAN);
                    EventBus.getDefault().postSticky(new AttendeeAlertBannerClicked());
                }
            });

            mBannerText = ((TextView)findViewById(R.id.bannerText));

            // Runs only after the child views are found, because refresh writes to mBannerText and
            // the avatar views.
            refresh();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            // Registered only while attached, which pairs with the removal in
            // onDetachedFromWindow. This keeps the shared singleton from updating a detached view.
            CurrentUserAttendingEvents.getInstance().addObserver(currentUserAttendingEventsSmartObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        CurrentUserAttendingEvents.getInstance().deleteObserver(currentUserAttendingEventsSmartObserver);

        super.onDetachedFromWindow();
    }

    /**
     * Any change to the current user's attended events reruns refresh. The attendance check inside
     * shouldShowAlertBanner may now give a different answer.
     */
    private SmartObserver<HashSet> currentUserAttendingEventsSmartObserver = new SmartObserver<HashSet>() {
        @Override
        public void update(HashSet object) {
            refresh();
        }
    };

    private void refresh() {
        // When the banner no longer qualifies, nothing is reset: the text and avatars keep their
        // last values.
        if (shouldShowAlertBanner(mContext)) {
            // shouldShowAlertBanner has just confirmed this stored user is non-null, so it is
            // dereferenced without a check.
            CurrentUser currentAuthentication = CurrentUserState.getInstance(getContext()).getData();
            if (TextUtils.isEmpty(currentAuthentication.getAvatarUrl())) {
                mBannerText.setText(getContext().getString(R.string.ATTENDEES_UPDATE_PROFILE_BANNER_IMAGE_AND_CONTACT));
            } else {
                mBannerText.setText(getContext().getString(R.string.ATTENDEES_UPDATE_PROFILE_BANNER_CONTACT));
                AccountUtil.setAvatar(getContext(),
                        mAvatarImage, currentAuthentication.getAvatarUrl(),
                        currentAuthentication.getFirstName());
            }

            // Exactly one of the two avatar views is visible. With an avatar URL the real avatar
            // shows; without one the empty placeholder shows.
            mAvatar.setVisibility(TextUtils.isEmpty(currentAuthentication.getAvatarUrl()) ? View.GONE : View.VISIBLE);
            mAvatarEmpty.setVisibility(!TextUtils.isEmpty(currentAuthentication.getAvatarUrl()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The profile counts as complete only when all five fields are non-empty. For example, a user
     * with a name and avatar but no company is incomplete, so the banner qualifies.
     */
    private static boolean isUserProfileComplete(PublicUser authentication) {
        return ! (TextUtils.isEmpty(authentication.getFirstName())
                || TextUtils.isEmpty(authentication.getLastName())
                || TextUtils.isEmpty(authentication.getAvatarUrl())
                || TextUtils.isEmpty(authentication.getCompany())
                || TextUtils.isEmpty(authentication.getPosition()));
    }
}
