/*
 * Replaces the system chooser. createChooser wraps the target intent and title, and onCreate
 * builds the list of choices and hands it to ChooserView. Choices from EXTRA_INITIAL_INTENTS come
 * first, each keeping its own intent, followed by every activity that handles the target by
 * default. When the camera permission request returns, a grant lets ChooserView start the pending
 * launch and a refusal closes the screen.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.DisplayResolveInfo;
import com.sydato.android.ui.view.ChooserView;
import com.sydato.android.util.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own chooser: offers the extra initial intents (e.g. cameras) and the apps that handle
 * the target intent, and asks for the camera permission before a camera is started.
 */
public class ChooserActivity extends ObservableActivity {

    private ChooserView chooserView;

    public static Intent createChooser(Context context, Intent target, String title) {
        Intent intent = new Intent(context, ChooserActivity.class);
        intent.putExtra(Intent.EXTRA_INTENT, target);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent target = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no target there is nothing to offer, so the screen closes before any view is made.
        if (target == null) {
            finish();
            return;
        }
        // The title is copied into the target so it travels with the intent handed to ChooserView.
        target.putExtra(Intent.EXTRA_TITLE, getIntent().getStringExtra(Intent.EXTRA_TITLE));
        chooserView = new ChooserView(this, target, resolve(target));
        // Only a fresh start calls initView; after recreation the view is built but initView is
        // skipped.
        if (savedInstanceState == null) {
            chooserView.initView();
        }
    }

    private List<DisplayResolveInfo> resolve(Intent target) {
        PackageManager pm = getPackageManager();
        List<DisplayResolveInfo> list = new ArrayList<>();
        Parcelable[] initial = getIntent().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        if (initial != null) {
            for (Parcelable parcelable : initial) {
                // Parcelables that are not intents are skipped, and initial intents that resolve
                // to no activity are left out of the list.
                if (!(parcelable instanceof Intent)) continue;
                Intent intent = (Intent) parcelable;
                ResolveInfo ri = pm.resolveActivity(intent, 0);
                if (ri != null && ri.activityInfo != null) {
                    // Initial entries carry their own intent, while target matches below pass null
                    // in that place.
                    list.add(new DisplayResolveInfo(ri, ri.loadLabel(pm), null, intent));
                }
            }
        }
        for (ResolveInfo ri : pm.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)) {
            list.add(new DisplayResolveInfo(ri, ri.loadLabel(pm), null, null));
        }
        return list;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // chooserView stays null when onCreate returned early, and then the result is ignored.
        if (requestCode == PermissionsUtil.REQUEST_CODE_CAMERA && chooserView != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooserView.startFromLaunchIntent();
            } else {
                finish();
            }
        }
    }
}
