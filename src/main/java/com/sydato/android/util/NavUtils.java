package com.sydato.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class NavUtils {

    /**
     * Meta-data key read for the parent activity on platforms older than API 16.
     */
    private static final String PARENT_ACTIVITY = "android.support.PARENT_ACTIVITY";

    /**
     * Utility method for Navigating Up.  The <b>target</b> parent activity will be started via
     * {@link android.app.Activity#startActivity(android.content.Intent)} with
     * {@link android.content.Intent#FLAG_ACTIVITY_CLEAR_TOP} and the current activity will be {@link android.app.Activity#finish() finished}.
     * @param sourceActivity source activity
     * @param targetActivityIntent intent to start the target activity
     */
    public static void navigateUpTo(Activity sourceActivity, Intent targetActivityIntent) {
        // CLEAR_TOP reuses an existing parent instance and pops everything above it rather than
        // stacking a new copy.
        targetActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sourceActivity.startActivity(targetActivityIntent);
        sourceActivity.finish();
    }

    /**
     * Obtain an intent specifying parent activity instance,
     * which will be navigated up to on Up Button.
     * @param activity Activity object for which to search.
     * @return Returns new {@link android.content.Intent} object targeting the parent activity.
     */
    public static Intent getParentActivityIntent(Activity activity) {
        // A component missing from the manifest becomes an unchecked exception for the caller.
        try {
            PackageManager pm = activity.getPackageManager();
            ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            String parentActivity = getParentActivityName(info, activity);
            // An activity with no declared parent yields null for the caller to handle.
            if (parentActivity == null) return null;
            ComponentName target = new ComponentName(activity, parentActivity);
            return new Intent().setComponent(target);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static String getParentActivityName(ActivityInfo info, Context context) {
        // At API 16 and later, read the parent straight from the activity attrs
        if (android.os.Build.VERSION.SDK_INT >= 16) return info.parentActivityName;

        // Otherwise parse <meta-data> elements.
        if (info.metaData == null) return null;

        String parentName = info.metaData.getString(PARENT_ACTIVITY);
        if (parentName == null) return null;

        // A leading dot is relative to the package, e.g. ".Main" in "com.x" gives "com.x.Main"; an
        // empty value throws here.
        if (parentName.charAt(0) == '.') {
            parentName = context.getPackageName() + parentName;
        }

        return parentName;
    }
}
