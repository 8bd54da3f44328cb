/*
 * Hosts one downloaded guide on screen. The static starters pass the guide id as intent extras.
 * onCreate validates the guide and its database before anything else and finishes with a toast on
 * failure; otherwise it inflates the container layout and hands the guide's menu items to the
 * inherited menu observable. Pausing raises a shared one-second flag, and finishing slides the
 * screen down.
 */
package com.sydato.android.app.activity.guide.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuItems;
import com.sydato.android.app.activity.SignInProvider;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.activity.guide.MyGuideMenuItem;
import com.sydato.android.app.activity.guide.MysSyncMenuItem;
import com.sydato.android.app.activity.guide.SearchGuideMenuItem;
import com.sydato.android.app.activity.guide.UpdateGuideMenuItem;
import com.sydato.android.controller.Build;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GuideDatabaseErrorHandler;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ToastUtil;

public class ContainerActivity extends GuideActivity implements SignInProvider {
    private boolean creating = true;
    private Handler handler;
    public static boolean justPaused = false;

    /**
     * CLEAR_TOP plus SINGLE_TOP reuses an instance already in the task, closing the screens above
     * it and delivering the intent there instead of stacking a second copy.
     */
    public static void start(Activity activity, long guideId) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new GuideParams((int) guideId).setAsExtras(intent);
        activity.startActivity(intent);
    }

    public static void goHome(Context context, long guideId) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new GuideParams((int) guideId).setAsExtras(intent);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // This must follow super.finish() to apply to this exit: the screen below holds still
        // while this one slides out downward.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so a guide that is missing or has a corrupt database is
        // rejected before any layout or menu setup; a rejected guide's screen is not built.
        checkValidGuide();
        super.onCreate(savedInstanceState);
        // A rejected guide has already called finish(), so the layout, handler and menu items are
        // skipped.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_container);
        handler = new Handler();
        MenuItems.add(
                new MysSyncMenuItem(this, guideId),
                new SearchGuideMenuItem(this, guideId),
                new UpdateGuideMenuItem(this, guideId),
                new MyGuideMenuItem(this))
                .to(menuObservable);
    }

    @Override
    protected void onResume() {
        creating = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is static, so it can be read without an instance. It stays true for 1000 ms
        // after each pause, and then the handler created in onCreate clears it on the main thread.
        justPaused = true;
        handler.postDelayed(new Runnable() {
            @Override

            public void run() {
                justPaused = false;
            }
        }, 1000);
    }

    @Override
    public String getSignInText() {
        // The default is NETWORK_WITH_OTHERS_ON with the app name. Enterprise and standalone
        // builds use NETWORK_WITH_OTHERS_AT with the guide's name, but only if that name is
        // non-empty.
        String guideNameInSentence = Build.getAppNameInSentence(this);
        String guideWithin = getResources().getString(R.string.NETWORK_WITH_OTHERS_ON, guideNameInSentence);
        String guideAtLabel = GuideSet.get().getDownloadedWithId((int) guideId).getName();

        if (Build.isEnterprise(this) || Build.isStandalone(this)) {
            if (!TextUtils.isEmpty(guideAtLabel)) {
                guideWithin = getString(R.string.NETWORK_WITH_OTHERS_AT, guideAtLabel);
            }
        }
        return guideWithin;
    }

    /**
     * With no intent, nothing is checked. A null guide is logged to Crashlytics with the id, and a
     * corrupt database is reported and repaired. Both cases then toast and finish, while a healthy
     * guide passes untouched.
     */
    private void checkValidGuide() {
        if (getIntent() == null) {
            return;
        }
        GuideParams guideParams = new GuideParams(getIntent().getExtras());
        Guide guide = guideParams.getGuide();
        if (guide == null) {
            Crashlytics.setString("GUIDE_NULL", String.valueOf(guideId));
            Crashlytics.logException(new NullPointerException());
            ToastUtil.showToastBottom(this, R.string.GUIDE_LAUNCH_FAIL);
            finish();

        } else {
            SQLiteDatabase db = guide.getDatabase(this).getSession().getDatabase();
            GuideDatabaseErrorHandler errorHandler = GuideDatabaseErrorHandler.newInstance();

            if (errorHandler.isCorrupted(db)) {
                CrashlyticsUtil.sendDatabaseDebugReportForEvent(db, new SQLiteDatabaseCorruptException(), guideId, 0);
                errorHandler.resolveCorruption(db);
                ToastUtil.showToastBottom(this, R.string.GUIDE_LAUNCH_FAIL);
                finish();
            }
        }
    }

    /**
     * Empty event. ContainerView receives it from the default EventBus on the main thread and
     * switches to the home menu item.
     */
    public static class GoHome {

    }
}
