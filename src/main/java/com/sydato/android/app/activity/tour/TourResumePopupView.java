/*
 * Shows a two-row popup for a tour that was left part way, offering to resume at a stop or begin
 * again. bind clears the container and adds both rows with a divider between them. It must run
 * before show, which measures the content and places the popup at a computed window position. Both
 * rows open TourNavigationActivity for the same guide and tour and then dismiss. Begin-new first
 * resets the stored stop position.
 */
package com.sydato.android.app.activity.tour;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;

public class TourResumePopupView extends TourPopupView {
    private final TourPreferences tourPreferences;
    private final Activity activity;
    private final String productIdentifier;
    private final long guideId;
    private final ViewGroup container;
    private final LayoutInflater inflater;

    public TourResumePopupView(View anchor, Activity activity, TourPreferences tourPreferences, String productIdentifier, long guideId) {
        super(anchor);
        this.tourPreferences = tourPreferences;
        this.activity = activity;
        this.productIdentifier = productIdentifier;
        this.guideId = guideId;
        // The inherited container is cast to ViewGroup so rows and dividers can be added to it.
        this.container = (ViewGroup) super.container;
        this.inflater = LayoutInflater.from(container.getContext());
    }
    public void bind(final long tourId, final String stopNumText) {

        // Clearing first means repeated binds replace the rows instead of stacking them.
        container.removeAllViews();

        addResumeTourAtStop(tourId, stopNumText);

        addBeginNewTourItem(tourId);
    }

    public void show() {
        int[] position = calculatePopupPosition();
        popup.setAnimationStyle(R.style.Animations_DropDownDown);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, position[0], position[1]);
    }

    protected int getPopupResource() {
        return R.layout.view_tour_resume_popup;
    }

    /**
     * Returns window coordinates {x, y}.
     */
    private int[] calculatePopupPosition() {

        View content = popup.getContentView();
        int contentWidth = 0;
        int contentHeight = 0;
        if (content != null) {
            // UNSPECIFIED lets the content report its natural size before the popup has been laid
            // out.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            contentWidth = content.getMeasuredWidth();
            contentHeight = content.getMeasuredHeight();
        }

        int anchorHeight = anchor.getMeasuredHeight();

        Rect rc = new Rect();
        anchor.getWindowVisibleDisplayFrame(rc);

        final int[] xy = new int[2];
        anchor.getLocationInWindow(xy);
        // Shifts the visible frame by the anchor's position in its window.
        rc.offset(xy[0], xy[1]);

        // Centers the content on the frame's half width. Example: right 1080 and width 400 give
        // 540 - 200 = 340. abs keeps offsets non-negative when the content is wider than half the
        // frame.
        int xOffset = Math.abs(rc.right / 2 - contentWidth / 2);
        // Example: top 200, content height 300 and anchor height 100 give |200 - 300 - 50| = 150.
        int yOffset = Math.abs(rc.top - contentHeight - anchorHeight/2);

        return new int[]{xOffset, yOffset};
    }

    private Context getContext() {
        return container.getContext();
    }

    private void addResumeTourAtStop(final long tourId, final String stopNumText) {

        String resumeTourText = getContext().getResources().getString(R.string.RESUME_AT_STOP, stopNumText);
        MenuItem menuItem = addView(resumeTourText);
        menuItem.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TourNavigationActivity.start(activity, guideId, tourId);
                popup.dismiss();
            }
        });
    }

    private void addBeginNewTourItem(final long tourId) {

        MenuItem menuItem = addView(getContext().getString(R.string.BEGIN_NEW_TOUR));
        menuItem.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing -1.0 clears the saved position before navigation starts, so the tour
                // begins fresh.
                tourPreferences.setCurrentStopPosition(productIdentifier, tourId, -1.0F);
                TourNavigationActivity.start(activity, guideId, tourId);
                popup.dismiss();
            }
        });
    }

    private MenuItem addView(String title) {

        // A divider goes only between rows, never before the first row.
        if (container.getChildCount() != 0) {
            View line = inflater.inflate(R.layout.item_popup_divider, container, false);
            container.addView(line);
        }

        View view = inflater.inflate(R.layout.view_tour_resume_popup_row, container, false);

        MenuItem menuItem = new MenuItem(view);
        menuItem.title.setText(title);

        container.addView(view);
        return menuItem;
    }

    /**
     * Holds an inflated row and its title view, so callers can set the text and attach a click
     * handler.
     */
    private class MenuItem {
        private final View view;
        private final TextView title;

        private MenuItem(View inflatedView) {
            view = inflatedView;
            title = (TextView) inflatedView.findViewById(R.id.menuTitle);
        }
    }
}
