/*
 * Shows an RSS feed inside a guide screen and opens a detail activity when an item is clicked.
 * onCreateView wraps the layout, registers with the default EventBus and reads the feed address
 * from the "dataUrl" argument, falling back to "dataSource". It starts a load only when the view
 * has no items and no request is outstanding. Loaded results and item clicks come back as bus
 * events on the main thread, and onDestroyView unregisters and cancels any running request.
 */
package com.sydato.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.RssInfoActivity;
import com.sydato.android.messaging.event.RssClicked;
import com.sydato.android.messaging.event.RssLoaded;
import com.sydato.android.model.RssItem;
import com.sydato.android.network.RssRequest;
import com.sydato.android.ui.view.RssFragmentView;

import de.greenrobot.event.EventBus;

public class RssFragment extends GuideFragment {

    private RssFragmentView view;
    private String dataUrl;
    private RssRequest rssRequestTask = null;

    /**
     * Cancels any earlier request before clearing the list, so one view does not run two loads at
     * once; the new RssRequest always uses the current dataUrl.
     */
    public void showFeed() {
        cancelLoading();
        view.showLoading(true);
        view.clearFeeds();
        rssRequestTask = new RssRequest(dataUrl);
        rssRequestTask.execute();
    }

    public void onEventMainThread(RssClicked event) {
        startActivity(createIntentOnClickItem(event.rssItem));
    }

    /**
     * Only SUCCESS adds items, while INVALID_URL and NO_CONNECTION each show a short toast. Any
     * other code is ignored, but the task reference is still cleared.
     */
    public void onEventMainThread(RssLoaded event) {
        if (event.getErrCode() == RssLoaded.ERROR_CODE.SUCCESS) {
            view.addRssItems(event.getRssItems());
        } else if (event.getErrCode() == RssLoaded.ERROR_CODE.INVALID_URL) {
            Toast.makeText(getActivity(),
                    getString(R.string.RSS_INVALID_URL), Toast.LENGTH_SHORT).show();
        } else if (event.getErrCode() == RssLoaded.ERROR_CODE.NO_CONNECTION) {
            Toast.makeText(getActivity(),
                    getString(R.string.NO_DATA_CONNECTION), Toast.LENGTH_SHORT).show();
        }
        // A null task lets the check in onCreateView start a new load when the view is rebuilt.
        rssRequestTask = null;
    }

    /**
     * Cancelling with interruption allowed; the reference is kept until showFeed replaces it, a
     * result arrives or the view is destroyed.
     */
    private void cancelLoading(){
        if(rssRequestTask != null) {
            rssRequestTask.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rssFragment = inflater.inflate(R.layout.fragment_rss, container, false);
        view = new RssFragmentView(rssFragment);
        EventBus.getDefault().register(this);
        // Assumes arguments were set; a null arguments bundle throws here.
        dataUrl = getArguments().getString("dataUrl");
        dataUrl = dataUrl == null ? getArguments().getString("dataSource") : dataUrl;
        // Recreating the view while a request is still running does not start a second one.
        if (view.isEmpty() && rssRequestTask == null) {
            showFeed();
        }
        return rssFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        cancelLoading();
        // Dropping the reference after cancelling lets the next onCreateView start a fresh load.
        rssRequestTask = null;
    }

    private Intent createIntentOnClickItem(RssItem rssItem) {
        Intent rssDetailIntent = new Intent(getActivity(), RssInfoActivity.class);
        rssDetailIntent.putExtra("description", rssItem.getDescription());
        rssDetailIntent.putExtra("link", rssItem.getLink());
        rssDetailIntent.putExtra("title", rssItem.getTitle());
        // The Date goes under "pubDate" and the fallback string under "date". RssInfoFragment
        // checks for "pubDate" first and otherwise reads "date".
        if (rssItem.getDate() != null) {
            rssDetailIntent.putExtra("pubDate", rssItem.getDate());
        } else {
            rssDetailIntent.putExtra("date", rssItem.getPubDate());
        }
        rssDetailIntent.putExtra("encoding", rssItem.getEncoding());
        rssDetailIntent.putExtra("prodIdent", getGuide().getProductIdentifier());
        rssDetailIntent.putExtra("guideId", getGuide().getGuideId());
        rssDetailIntent.putExtra("actionbarTitle", rssItem.getTitle()); //the title of item
        return rssDetailIntent;
    }
}
