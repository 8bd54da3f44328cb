package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.model.GuideItem;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pages of guide cards for a browse row. The saved-guides row reads the guides on the device
 * (GuideSet) afresh on every notifyDataSetChanged; other rows show the guides they are given.
 * Each page is tagged with its position, which the row's delete animation looks up.
 */
public class GuidePagerAdapter extends PagerAdapter {

    private final Context context;
    private final boolean savedGuides;
    private List<GuideItem> guides = new ArrayList<>();

    public GuidePagerAdapter(Context context, boolean savedGuides) {
        this.context = context;
        this.savedGuides = savedGuides;
        if (savedGuides) {
            guides = readSavedGuides();
        }
    }

    public void setGuides(List<GuideItem> guides) {
        this.guides = new ArrayList<>(guides);
        super.notifyDataSetChanged();
    }

    @Override public void notifyDataSetChanged() {
        if (savedGuides) {
            guides = readSavedGuides();
        }
        super.notifyDataSetChanged();
    }

    /** The position of the guide with this product identifier, or -1. */
    public int indexOf(String productIdentifier) {
        for (int i = 0; i < guides.size(); i++) {
            if (guides.get(i).productIdentifier.equals(productIdentifier)) {
                return i;
            }
        }
        return -1;
    }

    @Override public int getCount() {
        return guides.size();
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        GuidePageView page = (GuidePageView) LayoutInflater.from(context).inflate(R.layout.view_guide_page, container, false);
        page.setItem(guides.get(position));
        page.setTag(position);
        container.addView(page);
        return page;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt on every change, so the saved row follows additions and deletions. */
    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private static List<GuideItem> readSavedGuides() {
        List<GuideItem> items = new ArrayList<>();
        for (Guide guide : GuideSet.get()) {
            try {
                JSONObject json = new JSONObject();
                json.put("type", GuideItem.TYPE_GUIDE);
                json.put("id", guide.getGuideId());
                json.put("name", guide.getName());
                json.put("productIdentifier", guide.getProductIdentifier());
                json.put("ownerId", guide.getOwnerId());
                GuideSummary summary = guide.getSummary();
                Integer version = DownloadGuide.guideVersionsHack.get(guide.getGuideId());
                if (summary != null) {
                    json.putOpt("startDate", format(summary.startDate));
                    json.putOpt("endDate", format(summary.endDate));
                    version = summary.guideVersion;
                }
                items.add(new GuideItem(json));
                // GuideItem records its version for downloads; a guide still downloading keeps
                // the version its download asked for.
                if (version != null) {
                    DownloadGuide.guideVersionsHack.put(guide.getGuideId(), version);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /** In the zone-less UTC form that GuideItem reads back. */
    private static String format(Date date) {
        return date == null ? null : DateUtil.iso8601WithT_Formatter.format(date).replace("Z", "");
    }
}
