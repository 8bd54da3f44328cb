/*
 * A text view whose text comes from the DetailsContext it is inflated under, supplied through
 * XTextView's getMyText hook.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.ui.view.XTextView;

/**
 * The subtitle of the shown item (a place's label); hidden when there is none.
 */
public class DetailsSubtitleView extends XTextView {

    public DetailsSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getMyText() {
        return ((DetailsContext) getContext()).getSubtitle();
    }
}
