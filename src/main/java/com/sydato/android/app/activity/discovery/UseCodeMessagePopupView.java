/*
 * Shows a popup anchored to a given view with an upward-arrow animation and dismisses it when its
 * content is tapped. The constructor sets the PopupView's window to take touches without taking
 * focus. show() computes a window position from the anchor and its visible display frame and
 * places the popup there.
 */
package com.sydato.android.app.activity.discovery;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.ui.view.PopupView;
import com.sydato.android.util.DisplayUtil;

public class UseCodeMessagePopupView extends PopupView {
    private final View anchor;

    public UseCodeMessagePopupView(View anchor) {
        super(anchor);
        this.anchor = anchor;
        popup.setTouchable(true);
        popup.setFocusable(false);
        popup.setOutsideTouchable(true);

        View contentView = popup.getContentView();
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    @Override protected int getPopupResource() {
        return R.layout.view_use_code_message_popup;
    }

    public void show() {
        int[] xy = calculatePopupPosition();

        popup.setAnimationStyle(R.style.Animations_PopUpWindow_ArrowUp);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xy[0], xy[1]);
    }

    private int[] calculatePopupPosition() {
        View popupView = popup.getContentView();
        int popupWidth = 0;
        if (popupView != null) {
            // The content is measured unconstrained so its width is known before the popup is
            // shown. Without content the width stays 0.
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWidth = popupView.getMeasuredWidth();
        }

        int anchorHeight = anchor.getMeasuredHeight();

        Rect rect = new Rect();
        anchor.getWindowVisibleDisplayFrame(rect);

        int[] xy = new int[2];
        anchor.getLocationInWindow(xy);

        rect.offset(xy[0], xy[1]);

        int padding = DisplayUtil.dpToPx(anchor.getContext(), 10);

        // x is half the offset frame's right edge minus half the popup width, and y is the offset
        // frame's top minus half the anchor height plus 10dp. For example, right 1080 and width
        // 400 give x 340, and top 200, anchor height 100 and 30px padding give y 180. Math.abs
        // keeps both values non-negative.
        int x = Math.abs((rect.right / 2) - (popupWidth / 2));
        int y = Math.abs((rect.top - (anchorHeight / 2)) + padding);

        return new int[]{x, y};
    }
}
