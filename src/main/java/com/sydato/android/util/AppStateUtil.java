/*
 * Static hooks for app lifecycle moments: launch, sign-in, sign-out, opening a guide and returning
 * to the guide list. They reset shared globals, clear the attendee alert banner flag, and refresh
 * the cached attendance for the current guide. An attendance request is queued only for a positive
 * guide id whose cached attendance is not already true, and its response updates
 * CurrentUserAttendingEvents.
 */
package com.sydato.android.util;

import android.content.Context;

import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;

public class AppStateUtil {

    public static void onAppLaunch(Context context) {
        GlobalsUtil.reset();
        resetAttendeeAlertBannerShown(context);
    }

    public static void onUserSignedIn(Context context) {
        resetAttendeeAlertBannerShown(context);
        // Uses the guide currently stored in GlobalsUtil. After onMyGuides has set it to -1, no
        // request is made.
        checkAttendanceForGuide(context, GlobalsUtil.GUIDE_ID);
    }

    public static void onUserSignedOut(Context context) {
        CurrentUserAttendingEvents.getInstance().clearData();
        resetAttendeeAlertBannerShown(context);
    }

    public static void onGuideOpen(Context context, Guide guide) {
        // The global guide is set before the attendance check.
        GlobalsUtil.setGuide(guide);
        checkAttendanceForGuide(context, guide);
    }

    public static void onMyGuides(Context context) {
        // -1 marks that no guide is open, so a later onUserSignedIn skips the attendance check.
        GlobalsUtil.GUIDE_ID = -1;
    }

    public static boolean isFirstLaunch(Context context) {
        // The first call that finds the flag unset returns true and stores it, so every later call
        // returns false.
        boolean firstRun = !SharedPreferencesUtil.getBooleanPreference(context, "app_not_first_launch");
        if (firstRun) {
            SharedPreferencesUtil.setPreference(context, "app_not_first_launch", true, SharedPreferencesUtil.PREF_TYPE.BOOLEAN);
        }
        return firstRun;
    }

    private static void resetAttendeeAlertBannerShown(Context context) {
        SharedPreferencesUtil.setPreference(context, "attendee_alert_banner_shown", false, SharedPreferencesUtil.PREF_TYPE.BOOLEAN);
    }

    private static void checkAttendanceForGuide(final Context context, final long guideId) {
        // Skips the network call when the cached attendance for this guide is already true.
        if (guideId > 0 && !CurrentUserAttendingEvents.getInstance().getAttendance(guideId)) {
            RequestQueue.getInstance().queue(new CheckInRequest.GetAttendance(context, (int) guideId) {
                @Override
                public void onSuccess(final CheckInRequest.AttendanceResponse response) {
                    super.onSuccess(response);
                    // A null response leaves the cached attendance unchanged.
                    if (response != null) {
                        CurrentUserAttendingEvents.getInstance().setAttendance(guideId, response.getAttending());
                    }
                }
            });
        }
    }

    /**
     * Null-tolerant overload: a null guide makes no request.
     */
    private static void checkAttendanceForGuide(Context context, Guide guide) {
        if (guide != null) {
            checkAttendanceForGuide(context, guide.getGuideId());
        }
    }
}
