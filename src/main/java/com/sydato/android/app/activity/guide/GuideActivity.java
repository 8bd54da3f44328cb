/*
 * Base screen for one guide. onCreate resolves the guide from the launching intent's extras
 * through GuideParams and closes the screen when none comes back. Otherwise it stores the guide id
 * and product identifier in public fields, tags crash reports with the id and reports the open to
 * AppStateUtil. After creation it attaches a GuideUpdateView, which reads the stored guideId.
 */
package com.sydato.android.app.activity.guide;

import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.AppStateUtil;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.Guide;

public class GuideActivity extends ObservableActivity {

    /**
     * Read by GuideUpdateView.apply and by subclasses; assigned only once a guide has been found.
     */
    public long guideId;
    public String productIdentifier;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Guide guide = getGuideFromExtras();
        // A guide that is no longer downloaded cannot be shown.
        if (guide == null) {
            finish();
            return;
        }
        guideId = guide.getGuideId();
        productIdentifier = guide.getProductIdentifier();

        CrashlyticsUtil.setKeyGuideId(guide.getGuideId());
        AppStateUtil.onGuideOpen(getApplicationContext(), guide);
    }

    protected Guide getGuideFromExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        GuideParams params = new GuideParams(extras);
        return params.getGuide();
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        GuideUpdateView.apply(this);
    }
}
