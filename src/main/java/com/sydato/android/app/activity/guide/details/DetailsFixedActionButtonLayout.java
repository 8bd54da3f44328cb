/*
 * Relative layout that keeps its content child's bottom padding equal to the height of a bar below
 * it. After each measure it posts a runnable that keeps the content view's left, top and right
 * padding and sets the bottom to the measured height of child 1, or of child 2 when child 1
 * measures 0. A child with id content must exist, found once inflation has finished.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;

public class DetailsFixedActionButtonLayout extends RelativeLayout {

    private View contentView;
    private final Runnable setPadding = new Runnable() {
        @Override
        public void run() {
            int left = contentView.getPaddingLeft();
            int top = contentView.getPaddingTop();
            int right = contentView.getPaddingRight();

            // Bottom padding follows the height of the second child, or the third if that one is empty
            int bottom = getChildAt(1).getMeasuredHeight();

            // Example: child 1 measures 0 and child 2 measures 56, so the bottom padding becomes
            // 56.
            if(bottom == 0){
                bottom = getChildAt(2).getMeasuredHeight();
            }

            contentView.setPadding(left, top, right, bottom);
        }
    };

    public DetailsFixedActionButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Posting defers the padding change until after the current measure pass, once the
        // children's measured heights are known.
        post(setPadding);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.content);
    }
}
