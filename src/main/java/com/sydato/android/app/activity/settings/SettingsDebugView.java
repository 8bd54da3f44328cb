/*
 * A row on the settings screen that becomes visible and opens SettingsActivity on tap when the two
 * build-type literals compared in onFinishInflate match; otherwise it keeps the visibility set by
 * its layout.
 */
package com.sydato.android.app.activity.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sydato.android.R;

public class SettingsDebugView extends LinearLayout {
    public SettingsDebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation finishes, so the listener on debugSettings is
        // attached here rather than in the constructor.
        if ("release".equals("debug")) {
            setVisibility(View.VISIBLE);
            findViewById(R.id.debugSettings).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsActivity.start(getContext());
                }
            });
        }

    }
}
