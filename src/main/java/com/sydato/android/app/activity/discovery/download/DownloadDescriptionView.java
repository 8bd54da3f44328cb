/*
 * Shows a guide description as HTML in a web view, with a faded placeholder paragraph when the
 * description is empty. The content is rebuilt and reloaded each time the view is attached and
 * each time update is called.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.ui.view.GBWebView;

public class DownloadDescriptionView extends GBWebView {

    private final DownloadDetailsContext context;

    public DownloadDescriptionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The view must be inflated through a DownloadDetailsContext so that the placeholder
        // string can be looked up.
        this.context = (DownloadDetailsContext) context;
        setVerticalScrollBarEnabled(false);
    }

    private String description;

    public void update(String content) {
        description = content;
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    private void refresh() {

        String content = description;

        if (TextUtils.isEmpty(content)) {
            // Null and empty text both get the placeholder at 40% opacity; the view's visibility
            // is not changed in this branch.
            content = "<p style='opacity:.4'>" + context.getString(R.string.NO_DESC_PROVIDED) + "</p>";
        }else{
            // Real content is trimmed and forces the view visible.
            content = content.trim();

            setVisibility(VISIBLE);
        }


        String data = wrap(content);
        loadData(data, "text/html", "UTF-8", EVENTDETAIL);
    }


    private String wrap(String content) {
        // A transparent background lets the card behind show through the web view.
        return "<html><head></head><body style=\"background-color:transparent\" bgcolor=\"transparent\" class='card'>" + content + "</body></html>";
    }
}
