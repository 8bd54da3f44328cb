/*
 * A full-width, wrap-height text header built on a context wrapped in a ContextThemeWrapper, so
 * its attributes resolve against the R.style.section_title theme.
 */
package com.sydato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;

public class ComponentRowHeader extends TextView {
    public ComponentRowHeader(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.section_title), attrs, 0);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
