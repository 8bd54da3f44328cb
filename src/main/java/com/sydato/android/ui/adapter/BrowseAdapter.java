/*
 * Fills a grid with two kinds of browse entries, guides and categories, each inflated from its own
 * layout and bound through an Item holder stored as the view's tag. getView reuses a recycled
 * view's Item, and bindView dispatches on the entry's type string to fill the title, subtitle and
 * image. Each Item is also the Picasso target for its row image, and for guides it shows a
 * progress, check or hidden indicator based on the shared GuideSet. A static set of already-seen
 * image URLs decides whether an arriving bitmap is shown with a card-flip animation or set
 * directly.
 */
package com.sydato.android.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.ui.view.BrowseList;
import com.sydato.android.ui.view.Indicator;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideDownloading;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ViewUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;

public class BrowseAdapter extends ArrayAdapter<BrowseItem> {

    private static final int GUIDE    = 0;
    private static final int CATEGORY = 1;

    private final GuideSet guideSet = GuideSet.get();

    /**
     * Only the category layout can be swapped, via setCategoryItemLayoutResource; rows already
     * inflated keep their old layout, so set it before the grid first asks for views.
     */
    private int categoryItemLayoutResource = R.layout.item_category;
    private int guideItemLayoutResource    = R.layout.item_guide;

    /**
     * Static, so the set of URLs whose first bitmap has been shown is shared by every Item of
     * every adapter, and each new adapter replaces it with an empty set, so each image flips once
     * again.
     */
    private static HashSet<String> downloadedUrl;
    private final GridView grid;

    public BrowseAdapter(GridView gridView) {
        super(gridView.getContext(), -1);
        this.downloadedUrl = new HashSet<String>();
        this.grid = gridView;
    }

    public void setItems(BrowseList items) {
        clear();
        for (BrowseItem item : items) {
            add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is because getViewTypeCount and getItemViewType make the
        // grid hand back only views of the same type, so its layout and Item fit this position.
        if (convertView == null) convertView = createView(position, null);

        Item item = (Item)convertView.getTag();
        bindView(item, position);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact type string "category" yields CATEGORY; any other value is treated as a
        // guide and later cast to GuideItem.
        return ((BrowseItem) getItem(position)).type.equals("category") ? CATEGORY : GUIDE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setCategoryItemLayoutResource(int resource) {
        this.categoryItemLayoutResource = resource;
    }

    protected int getItemLayoutResource(int position) {
        return (this.getItemViewType(position) == CATEGORY) ?
                categoryItemLayoutResource :
                guideItemLayoutResource;
    }

    private void bindView(Item item, int position) {
        BrowseItem browseItem = (BrowseItem)getItem(position);

        // Recording the entry on the holder lets the indicator and the image callback, which run
        // later, act on what this row now shows rather than on its previous entry.
        item.browseItem = browseItem;
        item.position = position;

        if (getItemViewType(position) == GUIDE) {
            bindView(item, (GuideItem)browseItem);
        } else {
            bindView(item, (CategoryItem)browseItem);
        }
    }

    private void bindView(Item item, GuideItem browseItem) {
        item.guideTitle.setText(browseItem.name);
        item.guideDate.setText(makeDescriptionString(browseItem));
        refreshIndicator(item);
        setRowImage(item, browseItem.imageUrl, R.drawable.guide_icon_placeholder_row);
    }

    private void bindView(Item item, CategoryItem browseItem) {
        item.guideTitle.setText(browseItem.name);
        item.guideDate.setText(browseItem.description);
        setRowImage(item, browseItem.imageUrl, R.drawable.guide_icon_placeholder_row);
    }

    private void setRowImage(Item item, String imageUrl, int defaultImageId) {
        // With a URL, the placeholder shows while loading and on error; without one, the
        // placeholder resource itself is loaded into the holder and the stored URL becomes empty,
        // which is the key onBitmapLoaded checks against the seen set.
        if (!TextUtils.isEmpty(imageUrl)) {
            item.setUrl(imageUrl);
            Picasso.with(item.guideImage.getContext())
                    .load(imageUrl)
                    .placeholder(defaultImageId)
                    .error(defaultImageId)
                    .into(item);
        } else {
            item.setUrl("");
            Picasso.with(item.guideImage.getContext())
                    .load(defaultImageId)
                    .error(defaultImageId)
                    .into(item);
        }
    }

    private String makeDescriptionString(GuideItem item) {

        String descriptionString = makeDateString(item);

        // The bullet goes in only when there is date text and at least one of city or state. For
        // example date D, city "City", state "ST" gives "D • City, ST"; no date and state only
        // gives "ST"; neither city nor state gives just the date.
        if (!TextUtils.isEmpty(descriptionString) &&
                (!TextUtils.isEmpty(item.venue.city) || !TextUtils.isEmpty(item.venue.state))) {
            descriptionString += " \u2022 ";
        }

        if (!TextUtils.isEmpty(item.venue.city)) {
            descriptionString += item.venue.city;
            if (!TextUtils.isEmpty(item.venue.state)) descriptionString += ", ";
        }
        if (!TextUtils.isEmpty(item.venue.state)) descriptionString += item.venue.state;

        return descriptionString;
    }

    private String makeDateString(GuideItem guideItem) {
        // No start date gives empty text, a start without an end gives one formatted date-time,
        // and both give a formatted range.
        return guideItem.startDate == null ? ""
                : (guideItem.endDate == null) ? DateUtil.formatDateTime(grid.getContext(), guideItem.startDate)
                : DateUtil.formatDateRange(grid.getContext(), guideItem.startDate, guideItem.endDate);
    }

    private View createView(int position, ViewGroup parent) {
        View result = LayoutInflater.from(getContext()).inflate(getItemLayoutResource(position), parent, false);
        return Item.set(result);
    }

    private void refreshIndicator(Item item) {
        item.refreshIndicator(guideSet);
    }

    /**
     * The views bound to a single row.  Also acts as the Picasso target that receives the
     * row image.
     */
    public static class Item implements Target {
        public BrowseItem browseItem = null;
        public int position = -1;

        private String url;

        public final TextView guideTitle;
        public final TextView guideDate;
        public final ImageView guideImage;
        public final Indicator indicator;

        private static View set(View view) {
            view.setTag(new Item(view));
            return view;
        }

        private Item(View v) {
            guideTitle = (TextView) v.findViewById(R.id.guideTitle);
            guideDate = (TextView) v.findViewById(R.id.guideDate);
            guideImage = (ImageView) v.findViewById(R.id.guideImage);
            indicator = new Indicator(v);
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void refreshIndicator() {
            refreshIndicator(GuideSet.get());
        }

        /**
         * Flips only when the given URL equals the current entry's image URL; the flip listener
         * swaps in the bitmap at the halfway point of the animation.
         */
        public void setIconIfMatch(String guideUrl, Bitmap tempBitmap) {
            if (guideUrl.equals(browseItem.imageUrl)) {
                ViewUtils.cardFlip(guideImage, new CardFlipListener(tempBitmap));
            }
        }

        private void refreshIndicator(GuideSet guideSet) {
            if (indicator == null) return;

            // Categories never show an indicator.
            if (browseItem instanceof CategoryItem) return;

            GuideItem item = (GuideItem)browseItem;

            // Downloading is checked first, by the GuideSet entry under the product identifier, so
            // it shows progress even if a downloaded guide with this id also exists; the
            // downloaded check looks up by id instead.
            if (isGuideDownloading(item, guideSet)) {
                indicator.showProgress();
            } else if (isGuideDownloaded(item, guideSet)) {
                indicator.showCheck();
            } else {
                indicator.hideAll();
            }
        }

        private static boolean isGuideDownloading(GuideItem item, GuideSet guideSet) {
            Guide guide = guideSet.get(item.productIdentifier);

            if (guide == null)  return false;

            return (guide instanceof GuideDownloading);
        }

        private static boolean isGuideDownloaded(GuideItem item, GuideSet guideSet) {
            return (guideSet.getDownloadedWithId(item.id) != null);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The first bitmap for a URL is shown with the flip animation and the URL is recorded;
            // later loads of the same URL, such as when a row is rebound while scrolling, are set
            // directly.
            if (bitmap != null) {
                if (!downloadedUrl.contains(url)) {
                    setIconIfMatch(url, bitmap);
                    downloadedUrl.add(url);
                } else {
                    guideImage.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            guideImage.setImageDrawable(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            guideImage.setImageDrawable(placeHolderDrawable);
        }

        private class CardFlipListener implements ViewUtils.FlipListener {

            private final Bitmap bitmap;

            private CardFlipListener(Bitmap tempBitmap) {
                this.bitmap = tempBitmap;
            }

            @Override
            public void onHalfway() {
                guideImage.setImageBitmap(bitmap);
            }
        }
    }
}
