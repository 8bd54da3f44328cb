/*
 * After inflation, the launch screen finds its header, logo and menu children. Just before the
 * first frame is drawn, it sets the logo's top and bottom margins to zero.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sydato.android.R;

public class GuidebookLaunchView extends LinearLayout {
    private View headerView;
    private View logoView;
    private View menuView;

    public GuidebookLaunchView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview no views are bound and no listener is added.
        if (isInEditMode()) {
            return;
        }

        bindView();

        // The listener removes itself, so initSplash runs once, on the first pre-draw. Returning
        // true lets that frame draw.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                initSplash();
                return true;
            }
        });
    }

    private void bindView() {
        headerView = findViewById(R.id.header);
        logoView = findViewById(R.id.logo);
        menuView = findViewById(R.id.menu);
    }

    private void initSplash() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();

        // Assumes the logo's parent hands out margin-capable layout params; other params would
        // make this cast fail.
        MarginLayoutParams params = (MarginLayoutParams) logoView.getLayoutParams();
        params.bottomMargin = 0;
        params.topMargin = 0;
        logoView.setLayoutParams(params);
    }
}
