/*
 * Deprecated base activity for guide screens. If the launching intent has a "prodIdent" extra,
 * onCreate looks up that guide's summary in GuideSet and loads a GuideBundle for its product
 * identifier, which subclasses read through getGuideBundle. It also has helpers that open a
 * GuidebookDBAdapter for a product and load the header animation for subclasses to run.
 */
package com.sydato.android.app.activity;

import android.database.SQLException;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.GuidebookDBAdapter;
import com.sydato.android.util.GuideSet;

@Deprecated
public class ModularActivity extends ObservableActivity {
    protected int barCounter;
    protected Animation bar;
    private GuideBundle guideBundle;
    public GuideSummary mGuideSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // Without the extra, mGuideSummary and guideBundle stay null, and getGuideBundle returns
        // null.
        if (extras != null && extras.containsKey("prodIdent")) {
            mGuideSummary = GuideSet.get().get(extras.getString("prodIdent")).getSummary();
            this.guideBundle = GuideBundleFactory.get(this.mGuideSummary.productIdentifier, this);
        }
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onCreated() {
    }

    /**
     * If open throws SQLException the activity is finished, but the adapter is still returned
     * unopened, so callers get an adapter either way.
     */
    protected GuidebookDBAdapter openGuidebookDBAdapter(String productIdentifier) {
        GuidebookDBAdapter mAdapter = new GuidebookDBAdapter(this, productIdentifier);
        try {
            mAdapter.open();
        } catch (SQLException e) {
            finish();
        }
        return mAdapter;
    }

    protected GuideBundle getGuideBundle() {
        return this.guideBundle;
    }

    /**
     * Resets barCounter to zero and loads the header animation into bar; both fields are left for
     * subclasses to drive.
     */
    protected void setHeaderAnimations() {
        barCounter = 0;
        bar = AnimationUtils.loadAnimation(this, R.anim.header_anim);
    }

}
