/*
 * Shows a tour's stops as a numbered list of text rows with thin divider lines between them, built
 * in code inside a child container from the inflated layout. setStops relies on onFinishInflate
 * having found that container, and each call replaces the previous rows instead of appending to
 * them.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;

import java.util.List;

public class TourOverviewStopsView extends LinearLayout {

    /**
     * Found in onFinishInflate; setStops called before inflation finishes would hit a null
     * container.
     */
    private ViewGroup listContainer;

    public TourOverviewStopsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStops(List<String> names) {
        // Clearing first makes repeated calls replace the list; an empty name list leaves the
        // container empty.
        listContainer.removeAllViews();

        for (int i = 0; i < names.size(); i++) {
            // Rows are numbered from 1, so the names A, B and C become "1. A", "2. B" and "3. C".
            String rowText = (i + 1) + ". " + names.get(i);
            addItem(rowText);

            // Dividers go only between rows, so three rows get two dividers and a single row gets
            // none.
            if (i < names.size() - 1) {
                listContainer.addView(createDivider());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        listContainer = (ViewGroup) findViewById(R.id.listContainer);
    }

    private void addItem(String rowText) {
        TextView textView = new TextView(getContext());
        textView.setTextAppearance(getContext(), R.style.tour_item_text);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setText(rowText);
        textView.setMinHeight(getResources().getDimensionPixelSize(R.dimen.row_min_height));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        int vPadding = getResources().getDimensionPixelSize(R.dimen.row_min_v_padding);
        int hPadding = getResources().getDimensionPixelSize(R.dimen.base_h_padding);
        // There is no left padding, so the text lines up with the container's edge; right and
        // vertical padding come from dimension resources.
        textView.setPadding( 0, vPadding, hPadding, vPadding);

        listContainer.addView(textView);
    }

    /**
     * Creates a divider view to place between list items
     *
     * @return View
     */
    private View createDivider() {
        // Its height comes from row_divider_height while its width fills the parent, so it draws a
        // full-width keyline.
        View view = new View(getContext());
        view.setBackgroundResource(R.color.row_keyline);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.row_divider_height));
        view.setLayoutParams(params);

        return view;
    }
}
