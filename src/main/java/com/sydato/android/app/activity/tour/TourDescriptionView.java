/*
 * A web view that shows a tour description as HTML over a chosen background color. Null or empty
 * input is ignored and leaves the previous content, while text that is only whitespace is replaced
 * by a faded placeholder message.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.ui.view.GBWebView;

public class TourDescriptionView extends GBWebView  {

    /**
     * A color resource id, resolved with getColor on every load.
     */
    private int bgdColor = R.color.app_bgd;

    public TourDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorForBackground(int colorId) {
        bgdColor = colorId;
    }

    public void setDescription(String description) {

        // Returning here keeps whatever the view showed before.
        if(TextUtils.isEmpty(description)) {
            return;
        }

        description = description.trim();

        if (TextUtils.isEmpty(description)) {
            // Whitespace-only text trims to empty and becomes a placeholder shown at 40% opacity.
            description = "<p style='opacity:.4'>" + context.getString(R.string.NO_DESC_PROVIDED) + "</p>";
        }

        String styledDescription = wrap(description);
        String mimeType = "text/html";
        String encoding = "UTF-8";
        loadData(styledDescription, mimeType, encoding, EVENTDETAIL);
    }

    @Override
    public void loadData(String styledDescription, String mimeType, String encoding, int cssResourceId) {
        super.loadData(styledDescription, mimeType, encoding, cssResourceId);
        //To set Background color in every load of data.
        setBackgroundColor(getResources().getColor(bgdColor));
    }

    private String wrap(String description) {
        StringBuilder sb = new StringBuilder();
        // The transparent body lets the view's own background color, set after each load, show
        // through the page.
        sb.append("<html><head></head><body style=\"background-color:transparent\" bgcolor=\"transparent\">");
        sb.append(description);
        sb.append("</body></html>");

        return sb.toString();
    }

}
