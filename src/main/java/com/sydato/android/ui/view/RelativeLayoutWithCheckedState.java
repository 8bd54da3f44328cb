/*
 * A RelativeLayout that adds a custom checked state to its drawable state, so state-list
 * backgrounds can react to it. The state starts from a layout attribute and is changed through
 * setStateChecked.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sydato.android.R;

public class RelativeLayoutWithCheckedState extends RelativeLayout {
    private static final int[] STATE_CHECKED = new int[] {R.attr.state_checked};
    private boolean mIsChecked = false;

    public RelativeLayoutWithCheckedState(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public void setStateChecked(boolean isChecked) {
        mIsChecked = isChecked;
        // Needed for the background to redraw; without it, the new state shows only after some
        // other state change.
        refreshDrawableState();
    }

    private void loadAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RelativeLayoutWithCheckedState, 0, 0);
        // Index 0 is the first attribute of the styleable; when the attribute is missing, the
        // layout starts unchecked.
        mIsChecked = typedArray.getBoolean(0, false);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that merging in the checked state has room.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if(mIsChecked) {
            mergeDrawableStates(drawableState, STATE_CHECKED);
        }
        return drawableState;
    }
}
