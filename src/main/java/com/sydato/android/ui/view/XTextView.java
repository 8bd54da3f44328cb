/*
 * TextView whose text comes from getMyText each time the view is attached, not from callers. The
 * result also decides whether the view is visible.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the text chosen by a subclass when attached; a null text hides the view instead.
 */
public abstract class XTextView extends TextView {

    public XTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The layout editor preview has no host context to read the text from.
        if (isInEditMode()) {
            return;
        }

        String text = getMyText();
        if (text == null) {
            // GONE, so a missing text takes no room. A non-null text on a later attach makes the
            // view visible again.
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            setText(text);
        }
    }

    protected abstract String getMyText();
}
