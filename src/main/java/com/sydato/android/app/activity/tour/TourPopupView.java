/*
 * Abstract popup base that shows its content as a drop-down overlapping its anchor view. The
 * anchor is measured once at construction, and the popup is shifted up by that height. After
 * showing, it dims what lies behind by setting FLAG_DIM_BEHIND on the popup window's layout
 * params. Construction also wires a touch listener so that touches on the root view outside the
 * laid-out content region dismiss the popup. It relies on the popup and anchor fields that the
 * PopupView constructor sets.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.sydato.android.R;
import com.sydato.android.ui.view.PopupView;
import com.sydato.android.util.ApiLevel;

public abstract class TourPopupView extends PopupView {

    /**
     * The anchor's measured height, set once in the constructor and used as a negative vertical
     * offset in show().
     */
    private int anchorHeight = 0;

    public TourPopupView(View anchor) {
        super(anchor);

        // This must run before show(), which reads anchorHeight. Because it measures with
        // UNSPECIFIED, the result is the anchor's natural height, not necessarily its on-screen
        // height.
        measureAnchorView();

        View contentView = popup.getContentView();
        handleTouchingMarginRegions(contentView);
    }


    @Override
    public void show() {
        popup.setAnimationStyle(R.style.Animations_DropDownDown);

        // Shifting up by the anchor's height puts the popup's top at the anchor's top. For
        // example, with a 48px anchor the popup starts at the anchor's top instead of 48px below
        // it, and it is also moved 20px to the right.
        popup.showAsDropDown(anchor, /* offsetX */ 20, /* offsetY */ -anchorHeight);
        dimBackground();
    }

    @Override
    public void dismiss() {
        popup.dismiss();
    }

    @Override
    public boolean isShowing() {
        return popup.isShowing();
    }


    /**
     * Dims the background behind the popup manually through the window layout params.
     */
    private void dimBackground() {
        View viewToDim = anchor;
        ViewGroup.LayoutParams params = anchor.getLayoutParams();
        // When the popup has a background, the view holding the window's layout params is found by
        // walking up from the content view; otherwise the anchor's own params are used.
        boolean usingCustomBackground = popup.getBackground() != null;
        if (usingCustomBackground) {

            // In Android M+, content view sits one level farther down
            ViewParent contentViewRoot = popup.getContentView().getParent();
            View contentViewRootView;
            if (ApiLevel.aboveEq(Build.VERSION_CODES.M)) {
                contentViewRootView = (View) contentViewRoot.getParent();
            } else {
                contentViewRootView = (View) contentViewRoot;
            }

            viewToDim = contentViewRootView;
            params = contentViewRootView.getLayoutParams();
        }

        WindowManager windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

        // If the chosen params are not WindowManager.LayoutParams, for example an anchor inside an
        // ordinary ViewGroup, the cast fails, the stack trace is printed, and no dimming happens.
        WindowManager.LayoutParams p = null;
        try {
            p = (WindowManager.LayoutParams) params;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }

        if (p != null) {
            // OR-ing keeps every window flag already set on these params and adds the dim flag.
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // dimAmount runs from 0 (no dimming) to 1 (fully dark), so 0.6 darkens strongly while
            // leaving the screen behind visible.
            p.dimAmount = 0.6f;
            viewToDim.setBackgroundColor(anchor.getResources().getColor(R.color.app_bgd));
            // The changed flags and dim amount take effect only once the window layout is updated
            // with these params.
            windowManager.updateViewLayout(viewToDim, p);
        }
    }

    /**
     * Dismisses the popup when a touch on the root view lands outside the content region.
     */
    private void handleTouchingMarginRegions(View contentView) {
        // contentRect stays empty until the first pre-draw fills it, and an empty Rect contains no
        // point. So a touch before that draw, or any touch when no contentRegion view exists,
        // dismisses the popup.
        final Rect contentRect = new Rect();
        final View contentRegion = contentView.findViewById(R.id.contentRegion);
        if (contentRegion != null) {
            // Capture the content region's hit bounds once it has been laid out
            ViewTreeObserver observer = contentRegion.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself, so the bounds are captured on the first draw
                    // only and later layout changes are not picked up.
                    contentRegion.getViewTreeObserver().removeOnPreDrawListener(this);
                    contentRegion.getHitRect(contentRect);
                    return true; // FALSE cancels the current draw pass
                }
            });
        }

        final View rootView = contentView.findViewById(R.id.contentRootView);
        if (rootView != null) {
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (!contentRect.contains((int) event.getX(), (int) event.getY())) {
                        dismiss();
                    }
                    // Returning false leaves the touch to normal handling, so taps inside the
                    // content still reach their views.
                    return false; // event is not consumed here
                }
            });
        }
    }

    private void measureAnchorView() {
        anchor.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        anchorHeight = anchor.getMeasuredHeight();
    }
}
