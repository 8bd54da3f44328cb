/*
 * A text view filled with the title of the enclosing DetailsContext through XTextView's getMyText
 * hook; the cast fails under any other context.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.ui.view.XTextView;

/**
 * The name of the shown guide, session or place. It must be inflated under a DetailsContext.
 */
public class DetailsTitleView extends XTextView {

    public DetailsTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getMyText() {
        return ((DetailsContext) getContext()).getTitle();
    }
}
