/*
 * Shows one titled group of links: setCategory fills the title and adds one LinkView row per link
 * of a LinkCategory into the link container.
 */
package com.sydato.android.app.activity.guide.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;

public class LinkCategoryView {

    private final LayoutInflater inflater;
    private final TextView titleView;
    private final ViewGroup linkContainer;

    /**
     * Inflates without attaching and then adds the view to root, so the returned wrapper's view is
     * already in root.
     */
    public static LinkCategoryView inflate(LayoutInflater inflater, ViewGroup root) {
        View view = inflater.inflate(R.layout.view_details_linkcategory, root, false);
        root.addView(view);
        return new LinkCategoryView(view);
    }

    public void setCategory(LinkCategory linkCategory) {
        titleView.setVisibility(linkCategory.hasTitle() ? View.VISIBLE : View.GONE);
        titleView.setText(linkCategory.getTitle());
        // Clearing first lets setCategory be called again on the same view without rows piling up.
        linkContainer.removeAllViews();

        for (Link link : linkCategory.getLinks()) {
            LinkView linkView = LinkView.inflate(inflater, linkContainer);
            linkView.setLink(link);
        }
    }

    public LinkCategoryView(View top) {
        this.titleView = (TextView) top.findViewById(R.id.linkedViewTitle);
        this.linkContainer = (ViewGroup) top.findViewById(R.id.linkContainer);
        // Rows are inflated with this view's context, so they get the same context as the
        // category.
        this.inflater = LayoutInflater.from(top.getContext());
    }
}
