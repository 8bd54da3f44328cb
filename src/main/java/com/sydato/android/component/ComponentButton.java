/*
 * A TextView styled as a button: it builds its own rounded, bordered background with a darker
 * pressed state, and it can show an icon centred beside the text instead of using standard
 * compound drawables. The constructor reads colours and icon paddings from the ComponentButton
 * styleable and then applies the background. setCompoundDrawablesWithIntrinsicBounds captures the
 * icon, and onDraw shifts the text and draws the icon itself.
 */
package com.sydato.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.ColorUtil;

public class ComponentButton extends TextView {
    /**
     * Set only through setCompoundDrawablesWithIntrinsicBounds and drawn by hand in onDraw, not by
     * TextView.
     */
    Drawable mLeftDrawable;
    Drawable mRightDrawable;
    int mColor;
    int mBorderColor;
    int mDrawablePaddingDefault;
    int mDrawablePaddingLeft;
    int mDrawablePaddingRight;

    /**
     * This constructor reads no attributes, so the colours stay 0 and no background is built.
     */
    public ComponentButton(Context context) {
        super(context);
    }

    public ComponentButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComponentButton);
        try {
            // Styleable indices 0 and 1 are the fill and border colours, falling back to the
            // primary button colours.
            mColor = a.getColor(0, getContext().getResources().getColor(R.color.button_primary_bgd));
            mBorderColor = a.getColor(1, getContext().getResources().getColor(R.color.button_primary_border));

            // Converting 0 from pixel units always yields 0, so the icon paddings default to none.
            mDrawablePaddingDefault = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 0, getResources().getDisplayMetrics());
            mDrawablePaddingLeft = a.getDimensionPixelSize(2, mDrawablePaddingDefault);
            mDrawablePaddingRight = a.getDimensionPixelSize(3, mDrawablePaddingDefault);

            setBackgroundDrawable();

        } finally {
            a.recycle();
        }


        // Gravity is read from the framework attribute separately, so an unset gravity centres the
        // text instead of taking TextView's default.
        int[] built = new int[] { android.R.attr.gravity };
        int gravity = context.obtainStyledAttributes(attrs, built).getInt(0, Gravity.CENTER);
        setGravity(gravity);
    }

    /**
     * Overwrites the stored colours and returns a newly built background without applying it; the
     * caller must set it on a view.
     */
    public StateListDrawable getBackgroundDrawable(int color, int borderColor) {
        mColor = color;
        mBorderColor = borderColor;
        return getBackgroundDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn on a shifted canvas so it sits beside the icon; for example, a 48 px
        // left icon with 8 px padding moves the text 32 px right, and save/restore keeps that
        // shift away from the icon drawing below.
        canvas.save();
        if (mLeftDrawable != null) {
            canvas.translate((mLeftDrawable.getIntrinsicWidth()/2) + mDrawablePaddingLeft, 0);
        }
        if (mRightDrawable != null) {
            canvas.translate(-(mRightDrawable.getIntrinsicWidth()/2) - mDrawablePaddingRight, 0);
        }
        super.onDraw(canvas);
        canvas.restore();

        int widthOfText = (int) getPaint().measureText(getText().toString());
        if (mLeftDrawable != null) {
            // The icon ends one padding before the shifted text; for example, width 400, text 200
            // and icon 48 give 200 - 100 - 24 = 76 px.
            int left = getWidth()/2 - (widthOfText/2) - (mLeftDrawable.getIntrinsicWidth()/2);
            canvas.translate(left, (getHeight() - mLeftDrawable.getIntrinsicHeight())/2);
            mLeftDrawable.draw(canvas);
        }
        if (mRightDrawable != null) {
            // The icon starts one padding after the shifted text.
            int left = getWidth()/2 + (widthOfText/2) - (mRightDrawable.getIntrinsicWidth()/2);
            canvas.translate(left, (getHeight() - mRightDrawable.getIntrinsicHeight())/2);
            mRightDrawable.draw(canvas);
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // With no side icon the call goes to TextView as usual; otherwise top and bottom are not
        // passed on, and a non-null left icon is stored in preference to right.
        if (left == null && right == null) {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        } else {
            if (left != null) {
                // Bounds at the intrinsic size are needed because onDraw calls draw without
                // setting any.
                left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
                mLeftDrawable = left;
            } else if (right != null) {
                right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
                mRightDrawable = right;
            }
        }
    }

    private void setBackgroundDrawable() {
        setBackgroundDrawable(getBackgroundDrawable());
    }

    private StateListDrawable getBackgroundDrawable() {
        // mutate gives this button its own drawable state, so changing its colour does not
        // recolour other views that use the same resource drawable.
        Drawable backgroundDrawable = getContext().getResources().getDrawable(R.drawable.component_button).mutate();
        // The border is 2 raw pixels, while the 2 dp corner radius scales with screen density.
        int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2, getResources().getDisplayMetrics());
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        ((GradientDrawable) backgroundDrawable).setColor(mColor);
        ((GradientDrawable) backgroundDrawable).setStroke(borderWidth, mBorderColor);
        ((GradientDrawable) backgroundDrawable).setCornerRadius(cornerRadius);

        // The pressed copy is mutated before it is recoloured, so darkening it leaves the normal
        // drawable unchanged; fill and border are both darkened by the amount in the
        // button_pressed_darken_amount string.
        Drawable backgroundDrawableHighlighted = backgroundDrawable.getConstantState().newDrawable();
        ((GradientDrawable) backgroundDrawableHighlighted.mutate()).setColor(ColorUtil.darkenColorByAmount(mColor, Float.parseFloat(getResources().getString(R.string.button_pressed_darken_amount)), true));
        ((GradientDrawable) backgroundDrawableHighlighted.mutate()).setStroke(borderWidth, ColorUtil.darkenColorByAmount(mBorderColor, Float.parseFloat(getResources().getString(R.string.button_pressed_darken_amount)), true));

        StateListDrawable states = new StateListDrawable();
        // Order matters: StateListDrawable uses the first matching entry and the empty state set
        // matches everything, so the pressed entry must come first.
        states.addState(new int[] {android.R.attr.state_pressed}, backgroundDrawableHighlighted);
        states.addState(new int[] {}, backgroundDrawable);

        return states;
    }
}
