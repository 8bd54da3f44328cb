/*
 * Web view that renders the current details item's HTML description each time it is attached to a
 * window. The hosting context must be a DetailsContext, which supplies the description; an empty
 * or whitespace-only description is replaced by a faded "no description" paragraph. The body gets
 * a transparent background and a CSS class taken from the first DescriptionView styled attribute,
 * or an empty class when that is unset.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.ui.view.GBWebView;

public class DescriptionView extends GBWebView {

    private String parentClass;
    private final DetailsContext context;


    public DescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DescriptionView);
        parentClass = a.getString(0);
        if (parentClass == null) {
            parentClass = "";
        }

        // The cast fails unless the view is inflated with a DetailsContext.
        this.context = (DetailsContext) context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Trimming makes a whitespace-only description count as empty.
        String html = context.getDescription().trim();
        if (TextUtils.isEmpty(html)) {
            html = "<p style='opacity:.4'>" + context.getString(R.string.NO_DESC_PROVIDED) + "</p>";
        }
        String description = wrap(html);
        loadData(description, "text/html", "UTF-8", EVENTDETAIL);
    }

    private String wrap(String description) {
        return "<html><head></head><body style=\"background-color:transparent\" bgcolor=\"transparent\" class='" + parentClass + "'>" + description + "</body></html>";
    }

}
