/*
 * Fills the RSS detail screen. It sets the title and time text, renders the item body as HTML in a
 * GBWebView, and wires a button that opens the item link in whatever app handles ACTION_VIEW. The
 * views are looked up once in the constructor, so the setters can be called in any order after it.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydato.android.R;

public class RssInfoFragmentView {

    private GBWebView webView;

    private Button moreButton;

    private TextView time;

    private TextView title;

    private Context context;

    public RssInfoFragmentView(View view) {

        webView = (GBWebView) view.findViewById(R.id.rssWebView);
        moreButton = (Button) view.findViewById(R.id.rssMoreButton);
        time = (TextView) view.findViewById(R.id.rssTime);
        title = (TextView) view.findViewById(R.id.rssTitle);

        context = view.getContext();
    }

    public void loadData(String content, String encoding) {
        // The MIME type is fixed to HTML, and the caller supplies the encoding.
        webView.loadData(content, "text/html", encoding, GBWebView.RSSINFO);
    }

    public void setMoreClickListener(final String link) {

        View.OnClickListener conexionClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The link is parsed at tap time, so a bad link only shows up when the button is
                // pressed.
                Uri uri = Uri.parse(link);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        };

        moreButton.setOnClickListener(conexionClickListener);
    }

    public void setTime(String time) {
        this.time.setText(time);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

}
