/*
 * Shows the location text of the current details item with a tinted location icon, and drops that
 * item's map pins when tapped. The pins are read from the DetailsContext once, at construction,
 * and an empty pin list disables the view.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.controller.Pin;
import com.sydato.android.controller.PinDropper;
import com.sydato.android.ui.view.XTextView;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.DrawableUtil;

import java.util.List;

public class LocationView extends XTextView implements View.OnClickListener {

    /**
     * The view must be inflated with a DetailsContext as its Context, since the constructor casts
     * to it.
     */
    private final DetailsContext context;
    private final List<Pin> pins;

    @Override
    public void onClick(View v) {
        new PinDropper(context.guide.getId(), getContext()).dropPins(pins, getContext());
    }

    @Override
    protected String getMyText() {
        // In case of an empty/null location, don't show anything.
        String location = context.getLocation();
        if (TextUtils.isEmpty(location)) {
            location = null;
        }
        return location;
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (DetailsContext)context;
        pins = this.context.getPins();
        // A disabled view receives no clicks, so onClick runs only when there is at least one pin.
        setEnabled(!pins.isEmpty());

        // The icon is tinted with the secondary row icon color at half alpha.
        setCompoundDrawablesWithIntrinsicBounds(DrawableUtil.tint(context.getResources().getDrawable(R.drawable.ic_row_location), ColorUtil.adjustAlpha(context.getResources().getColor(R.color.row_icon_secondary), 0.5f)), null, null, null);
        setOnClickListener(this);
    }
}
