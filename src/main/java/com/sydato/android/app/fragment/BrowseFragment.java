/*
 * Hosts a browse screen. Once its view exists it wraps it in a BrowseGrid, registers itself as the
 * grid's listener and opens a BrowseView, which it closes when the view is destroyed. A caller
 * sets a BrowseRequest with setRequest and then calls show to display it. The shown flag records
 * whether the current request has been displayed and is reset when the request changes or the view
 * is recreated. Category clicks open a category screen, and guide clicks open either the
 * downloaded guide or its download details.
 */
package com.sydato.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.CategoryActivity;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.messaging.event.GuideScrollTo;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.BrowseRequest;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.ui.view.BrowseGrid;
import com.sydato.android.ui.view.BrowseList;
import com.sydato.android.ui.view.BrowseView;
import com.sydato.android.util.GuideSet;

public class BrowseFragment extends Fragment
        implements BrowseGrid.Listener, DownloadGuide.Listener {

    private BrowseView browseView;
    private BrowseRequest request;
    private BrowseGrid browseGrid;
    /**
     * False after a new request or a fresh view, so callers can check isShown to decide whether
     * show still has to be called.
     */
    private boolean shown = false;

    public boolean isShown() {
        return shown;
    }

    /**
     * Needs onViewCreated to have run, since browseView is created there; it passes whatever
     * request is current, which is null if setRequest was never called.
     */
    public void show() {
        shown = true;
        browseView.show(request);
    }

    public void setRequest(BrowseRequest request) {
        // Compared by reference: passing the same object again keeps the shown flag, while an
        // equal but distinct request object resets it.
        if (request != this.request) {
            this.shown = false;
            this.request = request;
        }
    }

    @Override
    public void onCategoryClicked(CategoryItem categoryItem) {
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        // The category's data is written as intent extras; CategoryItem.fromIntent reads such
        // extras back, as onGuideClicked does below.
        categoryItem.setExtras(intent);

        Bundle options = ActivityOptionsCompat.makeCustomAnimation(
                getActivity(),
                R.anim.slide_left_in,
                R.anim.hold
        ).toBundle();

        ActivityCompat.startActivity(getActivity(), intent, options);
    }

    @Override
    public void onGuideClicked(GuideItem guideItem) {
        // Guides that need a newer app version stop here with a toast and open nothing.
        if (guideItem.needsAppUpdate(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.NEED_UPDATE), Toast.LENGTH_LONG).show();
            return;
        }

        // The lookup is by id in GuideSet, with the long id narrowed to int.
        if (isGuideDownloaded(guideItem.getId())) {
            Intent intent = UriLauncher.getIntent("gb://guide/" + guideItem.getId(), getActivity());
            Bundle options = ActivityOptionsCompat.makeCustomAnimation(
                getActivity(),
                R.anim.slide_in_from_bottom,
                R.anim.hold
            ).toBundle();
            ActivityCompat.startActivity(getActivity(), intent, options);
        }

        else {
            // Defaults to "browse"; when the host activity has an intent, the category name read
            // from that intent's extras replaces it and is sent as DOWNLOAD_CONTEXT.
            String downloadContext = "browse";
            if (getActivity() != null && getActivity().getIntent() != null) {
                CategoryItem categoryItem = CategoryItem.fromIntent(getActivity().getIntent());
                downloadContext = categoryItem.name;
            }

            Intent intent = DownloadDetailsActivity.makeIntent(getActivity(), guideItem);
            intent.putExtra("DOWNLOAD_CONTEXT", downloadContext);

            // An exit animation of 0 gives the current screen no exit animation, unlike the hold
            // animation used for downloaded guides.
            Bundle options = ActivityOptionsCompat.makeCustomAnimation(
                getActivity(),
                R.anim.slide_in_from_bottom,
                0
            ).toBundle();

            ActivityCompat.startActivity(getActivity(), intent, options);
        }
    }

    @Override
    public void onRefreshClicked() {
        browseView.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset because a newly inflated view has shown nothing yet, even when the fragment
        // instance is reused.
        shown = false;
        return inflater.inflate(R.layout.fragment_browse, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        browseGrid = new BrowseGrid(view);
        initializeGrid(browseGrid);
        browseView = new BrowseView(browseGrid);
        browseView.open();
    }

    @Override
    public void onDestroyView() {
        // Pairs with open in onViewCreated and runs before super so the BrowseView is closed while
        // the fragment still considers its view alive.
        browseView.close();
        super.onDestroyView();
    }

    @Override
    public void onDownloadStarted(String productIdentifier, long guideId, long ownerId) {
        // Posts a scroll request for the guide's product identifier when a download starts; the
        // other download callbacks ignore their events.
        new GuideScrollTo(productIdentifier).post();
    }

    @Override
    public void onDownloadFinished(String productIdentifier, long guideId) {
        // do nothing
    }

    @Override
    public void onDownloadError(String productIdentifier, long guideId, String message) {
        // do nothing
    }

    @Override
    public void onDownloadCancelled(String productIdentifier, long guideId, long ownerId) {
        // do nothing
    }

    protected BrowseList getCurrentList() {
        return browseView.getCurrentList();
    }

    protected BrowseRequest getRequest() {
        return request;
    }

    /**
     * Subclasses may override this to configure the grid further; an override that skips
     * setListener leaves clicks and refreshes unrouted to this fragment.
     */
    protected void initializeGrid(BrowseGrid grid) {
        grid.setListener(this);
    }

    private boolean isGuideDownloaded(long guideId) {
        return GuideSet.get().getDownloadedWithId((int)guideId) != null;
    }
}
