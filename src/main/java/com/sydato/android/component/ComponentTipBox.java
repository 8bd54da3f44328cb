/*
 * A vertical LinearLayout that is only inflated from XML, since only the attribute constructor
 * exists. setOrientation runs after super reads the attributes, so it overrides any orientation
 * given in the layout.
 */
package com.sydato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A boxed hint shown above a list (for example the check-in tip on the attendees list). Its
 * text and buttons come from the layout that declares it.
 */
public class ComponentTipBox extends LinearLayout {
    public ComponentTipBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
