/*
 * Rebuilds the link blocks for the shown session or place on each attach. It parses the item's
 * link JSON into LinkCategory objects, then inflates one LinkCategoryView per category into
 * itself. Parsing needs a ModuleDetailsContext for the item, plus the guide bundle that Link.parse
 * uses.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The linked items of a session or place, one titled block per category. The item's link column
 * holds a JSON array of categories: {"title": ..., "links": [link, ...]}, each link as Link.parse
 * reads it. Hidden when there are none or the column does not parse.
 */
public class LinksView extends LinearLayout {

    public LinksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared first because the blocks are rebuilt on every attach; without this, a
        // re-attached view would show them twice.
        removeAllViews();
        List<LinkCategory> categories = getCategories();
        setVisibility(categories.isEmpty() ? GONE : VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (LinkCategory category : categories) {
            LinkCategoryView.inflate(inflater, this).setCategory(category);
        }
    }

    private List<LinkCategory> getCategories() {
        List<LinkCategory> result = new ArrayList<>();
        // Under any other details context there are no links, so the view is hidden.
        if (!(getContext() instanceof ModuleDetailsContext)) {
            return result;
        }
        ModuleDetailsContext context = (ModuleDetailsContext) getContext();
        String json = context.module.getLinkString();
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        try {
            GuideBundle bundle = GuideBundleFactory.get(context.guide.getProductIdentifier(), context);
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject category = array.getJSONObject(i);
                JSONArray linksJson = category.optJSONArray("links");
                List<Link> links = new ArrayList<>();
                // A category without a links array gives no links and is skipped below.
                for (int j = 0; linksJson != null && j < linksJson.length(); j++) {
                    links.add(Link.parse(linksJson.getJSONObject(j), bundle, context));
                }
                if (links.isEmpty()) continue;
                // The links are sorted by Link's own ordering, then each learns its index and the
                // count: the second of three gets setPosition(1, 3).
                Collections.sort(links);
                for (int j = 0; j < links.size(); j++) {
                    links.get(j).setPosition(j, links.size());
                }
                // A missing title becomes null, which LinkCategory reports as having no title.
                result.add(new LinkCategory(category.optString("title", null), links));
            }
        } catch (JSONException e) {
            // One malformed entry anywhere discards every category, so the whole view is hidden.
            result.clear();
        }
        return result;
    }
}
