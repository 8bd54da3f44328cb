/*
 * Opens a configured external app, looked up by the id in the "i" extra, and falls back to a web
 * view of the app's URL when the app cannot be launched. onCreate loads the record through the
 * guide's DAO and finishes at once if no record matches. Otherwise it builds a launcher intent
 * from the stored component path. The intent is used only if the package manager resolves it to at
 * least one activity, and an ActivityNotFoundException at launch also falls back to the web page.
 * Every path ends by finishing this activity, so it never stays on screen.
 */
package com.sydato.android.app.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.sydato.android.guide.GuideExternalApp;
import com.sydato.android.guide.GuideExternalAppDao;

import java.util.List;

public class ExternalAppActivity extends ModuleActivity {

    private GuideExternalAppDao daoSession;
    private GuideExternalApp externalApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DAO must be set before getExternalApp runs its query.
        daoSession = getGuide().getDatabase(this).getSession().getGuideExternalAppDao();
        externalApp = getExternalApp();
        if (externalApp == null) {
            finish();
            return;
        }
        navigateToExternalApp();
    }

    private void navigateToExternalApp() {
        final Intent launchIntent = getLaunchIntent();
        // A resolved intent can still fail when started, so both the missing-app case and a launch
        // failure open the same web fallback.
        if (externalAppExists(launchIntent)) {
            try {
                launchExternalApp(launchIntent);
            } catch (ActivityNotFoundException e) {
                launchWebView(externalApp.getUrl());
            }
        } else {
            launchWebView(externalApp.getUrl());
        }
    }

    /**
     * Opens the app's web link in a web view
     */
    private void launchWebView(String url) {
        final Intent intent = new Intent(this, WebActivity.class);
        // WebActivity receives the URL as "dataSource" along with the current guide id.
        intent.putExtra("dataSource", url);
        intent.putExtra("guideId", getGuide().getGuideId());
        startActivity(intent);
        finish();
    }

    /**
     * Launches the external app in a new task
     */
    private void launchExternalApp(Intent launchIntent) {
        startActivity(launchIntent);
        finish();
    }

    private Intent getLaunchIntent() {
        // Build the launch intent for the external app
        final String compPath = externalApp.getAndroidIntentActivityPath();
        // The path is expected in flattened "package/class" form; unflattenFromString returns null
        // when the text has no slash, and the null intent that follows counts as an app that is
        // not installed.
        final ComponentName componentName = ComponentName.unflattenFromString(compPath);

        if (componentName == null) {
            return null;
        }

        final Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setComponent(componentName);
        // Setting the package as well as the component limits resolution to that one app.
        launchIntent.setPackage(componentName.getPackageName());
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_ACTIVITY_NEW_TASK starts the external app in its own task rather than on top of
        // this one.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }

    private boolean externalAppExists(Intent launchIntent) {
        PackageManager packageManager = getPackageManager();
        if(packageManager != null && launchIntent != null) {
            // A flags value of 0 adds no extra filtering; an empty list means nothing on the
            // device answers the intent.
            final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(launchIntent, 0);
            if (resolveInfos.size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Accepts the id as a Long or as a decimal String. Any other type, a missing key, a null
     * bundle or unparsable text yields -1. For example, "42" gives 42, "4x" gives -1, and an
     * Integer 42 gives -1 because only Long is matched.
     */
    private long getIdFromBundle(final Bundle bundle, final String key) {
        long externalAppId = -1;
        if (bundle != null && bundle.containsKey(key)) {
            final Object obj = bundle.get(key);
            if (obj != null && obj instanceof Long) {
                externalAppId = (Long)obj;
            } else if (obj != null && obj instanceof String) {
                try {
                    final String str = (String) obj;
                    if (str != null) {
                        externalAppId = Long.parseLong(str);
                    }
                } catch (NumberFormatException e) {
                    // Not a number; keep -1
                }
            }
        }
        return externalAppId;
    }

    private GuideExternalApp getExternalApp() {
        final Bundle extras = getIntent().getExtras();
        final long externalAppId = getIdFromBundle(extras, "i");
        // unique() gives null when no row matches, for example for an id of -1, and onCreate
        // then finishes without opening anything.
        return daoSession.queryBuilder().where(GuideExternalAppDao.Properties.Id.eq(externalAppId)).unique();
    }
}
