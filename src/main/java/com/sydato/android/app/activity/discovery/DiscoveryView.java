package com.sydato.android.app.activity.discovery;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.util.GuideSet;

/**
 * The discovery screen of the app: the search field lists the catalogue's matches, a typed code
 * opens the download screen of the private guide it redeems, and a scanned code opens the link it
 * holds (a redeem link goes on as a typed code would), or is taken as a code itself.
 */
public class DiscoveryView extends com.sydato.android.discoverycontainer.DiscoveryView implements SearchResultsView.Listener {

    private SearchResultsView searchResults;
    private int guideForRedeem = -1;

    public DiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            searchResults = (SearchResultsView) findViewById(R.id.search_results);
            searchResults.setListener(this);
        }
    }

    /** The private guide that opened discovery in code mode (-1: none), until code mode closes. */
    public void setGuideForRedeem(int guideId) {
        guideForRedeem = guideId;
    }

    @Override public boolean deactivateCode() {
        guideForRedeem = -1;
        return super.deactivateCode();
    }

    @Override public boolean deactivateSearch() {
        boolean result = super.deactivateSearch();
        if (result) {
            searchResults.clear();
        }
        return result;
    }

    @Override protected void onSearch(String term) {
        searchResults.search(term.trim());
    }

    @Override protected void onCode(String code) {
        getContext().startActivity(DownloadDetailsActivity.makeIntent(code.trim(), getContext()));
        deactivateCode();
    }

    @Override protected void onScan(String data) {
        deactivateScan();
        if (!TextUtils.isEmpty(data) && !UriLauncher.launch(data.trim(), getContext())) {
            getContext().startActivity(DownloadDetailsActivity.makeIntent(data.trim(), getContext()));
        }
    }

    /** A guide on the device opens; any other shows its download screen. */
    @Override public void onClick(DiscoveryApi.Item item) {
        if (GuideSet.get().getDownloadedWithId(item.getId().intValue()) != null) {
            Intent intent = UriLauncher.getIntent("gb://guide/" + item.id, getContext());
            if (intent != null) {
                getContext().startActivity(intent);
            }
        } else {
            DownloadDetailsActivity.start(getContext(), item);
        }
    }
}
