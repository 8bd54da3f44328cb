/*
 * A drawer layout whose menu button toggles the left drawer and whose scrim is the app background
 * color at an alpha taken from a resource.
 */
package com.sydato.android.app.activity.discovery;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.util.ColorUtil;

public class DiscoverViewContainer extends DrawerLayout {

    public DiscoverViewContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after inflation, so the child with id menu exists. A tap closes the left drawer if
        // it is open and otherwise opens it.
        this.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DiscoverViewContainer.this.isDrawerOpen(Gravity.LEFT)) {
                    DiscoverViewContainer.this.closeDrawer(Gravity.LEFT);
                } else {
                    DiscoverViewContainer.this.openDrawer(Gravity.LEFT);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
        int maskColor = this.getResources().getColor(R.color.app_bgd);
        TypedValue outValue = new TypedValue();
        // The dimen resource is read as a raw float, with references resolved, and used as the
        // alpha applied to the background color for the scrim.
        this.getResources().getValue(R.dimen.overlay_mask_alpha, outValue, true);
        float alpha = outValue.getFloat();
        maskColor = ColorUtil.adjustAlpha(maskColor, alpha);
        this.setScrimColor(maskColor);
    }
}
