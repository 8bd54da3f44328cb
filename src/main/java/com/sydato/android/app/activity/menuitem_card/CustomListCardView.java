/*
 * Renders a menu-item card that, unless its display type is low, lists guide points of interest
 * whose Categories value equals the menu item's "category" parameter, ordered by rank. High cards
 * show two rows, and other non-low cards show three. setItem lets the base class bind the card
 * first, then rebuilds the rows, sets the view-more label and toggles the selector background, all
 * driven by the display type. Low cards behave like plain cards: icon and whole-card click go to
 * the base class, and the list and label are hidden. Each row opens a poi URL built from the
 * inherited guideId.
 */
package com.sydato.android.app.activity.menuitem_card;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiDao;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CustomListCardView extends MenuItemCardView {

    private TextView viewMore;

    private View selectorBackground;

    private ViewGroup listContainer;

    private LayoutInflater inflater;

    /**
     * The one listener, attached in onFinishInflate, sends taps on the view-more label to the
     * inherited cardClick.
     */
    private OnClickListener viewMoreClickListener = new OnClickListener() {
        @Override public void onClick(final View v) {
            cardClick();
        }
    };

    public CustomListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void setItem(MenuItemCard card) {
        // A null card is ignored, so the view keeps whatever it showed before.
        if (card != null) {
            super.setItem(card);
            setListItems(card);
            setViewMoreText(card);
            setSelectorBackground(card);
        }
    }

    @Override
    protected void setIcon(MenuItemCard card) {
        // Only low cards get the base icon; medium and high cards leave the icon view as the
        // layout defines it.
        if (card.isDisplayTypeLow()) {
            super.setIcon(card);
        }
    }

    @Override
    protected void onCardClick() {
        // Only low cards react to a whole-card click; other cards are handled through their rows
        // and the view-more label.
        if (card.isDisplayTypeLow()) {
            super.onCardClick();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        viewMore = (TextView) findViewById(R.id.viewMore);
        listContainer = (ViewGroup) findViewById(R.id.listContainerView);
        selectorBackground = findViewById(R.id.selectorBackground);

        viewMore.setOnClickListener(viewMoreClickListener);
    }

    private void setSelectorBackground(MenuItemCard card) {
        int visibility = card.isDisplayTypeLow() ? VISIBLE : GONE;
        selectorBackground.setVisibility(visibility);
    }


    private void setViewMoreText(MenuItemCard card) {
        String cardTitle = card.getTitle();
        // High cards format VIEW_ALL_CARD_CONTENT with the card title; all others use the plain
        // VIEW_MORE text. The text is set even when the label is hidden for low cards.
        String viewMoreText = card.isDisplayTypeHigh() ?
            getResources().getString(R.string.VIEW_ALL_CARD_CONTENT, cardTitle) :
            getResources().getString(R.string.VIEW_MORE);
        int visibility = card.isDisplayTypeLow() ? GONE : VISIBLE;
        viewMore.setVisibility(visibility);
        viewMore.setText(viewMoreText);
    }

    private void setListItems(final MenuItemCard card) {
        int listVisibility = card.isDisplayTypeLow() ? GONE : VISIBLE;
        listContainer.setVisibility(listVisibility);

        // Rows are queried only for non-low cards. If the menu item is not found, the container
        // stays visible with its previous rows.
        if (!card.isDisplayTypeLow()) {
            final MenuItemsPersistence menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE
                .get(guideId);
            GuideMenuItem menuItem = menuItemsPersistence.getItem(card.getId());
            if (menuItem != null) {
                List<GuidePoi> items = createCardContent(menuItem, card);

                // remove any existing items in the container before adding new ones
                listContainer.removeAllViews();

                // Rows are cleared first because setItem can run again on the same view; without
                // that, rows would pile up.
                for (int i = 0; i < items.size(); i++) {
                    GuidePoi item = items.get(i);

                    // Only high cards with two or more rows get a divider, placed before the last
                    // row. High queries are limited to two, so two pois give row, divider, row; a
                    // single poi gets no divider.
                    if (items.size() > 1 && i == items.size()-1 && card.isDisplayTypeHigh()) {
                        // add a divider before the last item
                        listContainer.addView(createDivider());
                    }
                    addItem(item, card);
                }
            }
        }
    }

    /**
     * High rows show the image, the cleaned description and the poi name as subtext, and hide the
     * name field and row divider. Other rows show only the name and hide image, description and
     * subtext.
     */
    private void addItem(final GuidePoi item, MenuItemCard card) {
        final View itemView = createItemView(card);
        // The URL is built once and captured by the click listener, so it fixes the poi id at bind
        // time.
        final String url = getUrl(item.getId());
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                navigateToUrl(url, item.getName());
            }
        });

        TextView nameView = (TextView) itemView.findViewById(R.id.name);
        TextView descriptionView = (TextView) itemView.findViewById(R.id.description);
        ImageView imageIconView = (ImageView) itemView.findViewById(R.id.imageIcon);
        TextView subTextView = (TextView) itemView.findViewById(R.id.subtext);
        View rowDivider = itemView.findViewById(R.id.rowDivider);

        boolean displayHigh = card.isDisplayTypeHigh();

        if (displayHigh) {
            setName(nameView, null);
            setImageIcon(imageIconView, item.getImageString());
            setDescriptionText(descriptionView, item.getDescription());
            setSubText(subTextView, item.getName());

            // Every view lookup is null-checked, since each id may be absent from the inflated row
            // layout.
            if (rowDivider != null) {
                rowDivider.setVisibility(GONE);
            }

        } else {
            setName(nameView, item.getName());
            setImageIcon(imageIconView, null);
            setDescriptionText(descriptionView, null);
            setSubText(subTextView, "");
        }

        listContainer.addView(itemView);
    }

    /**
     * The divider is a plain coloured strip whose height comes from row_divider_height, inset 75dp
     * on the left, with 10dp margins above and below.
     */
    private View createDivider() {
        ImageView divider = new ImageView(getContext());
        int padding = DisplayUtil.dpToPx(getContext(), 10);
        int paddingSides = DisplayUtil.dpToPx(getContext(), 75);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            getResources().getDimensionPixelSize(R.dimen.row_divider_height));
        lp.setMargins(paddingSides, padding, 0, padding);
        divider.setLayoutParams(lp);
        divider.setBackgroundResource(R.color.row_keyline);
        return divider;
    }

    private View createItemView(MenuItemCard card) {
        // Medium cards use the basic row layout, and all others use the custom one. Inflating with
        // a null parent drops the XML root's layout params, so addView gives the row default
        // params.
        return card.isDisplayTypeMedium() ?
            inflater.inflate(R.layout.item_menuitem_card_basic_list_item, null):
            inflater.inflate(R.layout.item_menuitem_card_custom_list_item, null);
    }

    /**
     * The category comes from the inherited getMenuItemParameter. The eq filter needs an exact
     * match on the Categories column, and the limit is 2 for high cards and 3 otherwise.
     */
    private List<GuidePoi> createCardContent(GuideMenuItem menuItem, MenuItemCard card) {
        String category = getMenuItemParameter(menuItem, "category");
        DaoSession guideSession = Persistence.GUIDE_SESSION.get(guideId);
        QueryBuilder<GuidePoi> queryBuilder = guideSession.getGuidePoiDao().queryBuilder();

        List<GuidePoi> pois = queryBuilder
            .where(GuidePoiDao.Properties.Categories.eq(category))
            .orderAsc(GuidePoiDao.Properties.Rank)
            .limit(card.isDisplayTypeHigh() ? 2 : 3)
            .list();

        return pois;
    }

    private String getUrl(long id) {
        return "gb://guide/" + guideId + "/poi/?id=" + id;
    }

    private void setName(TextView nameView, String name) {
        if (nameView != null) {
            nameView.setText(name);
            // A null or empty name clears the text and hides the view.
            int visibility = TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE;
            nameView.setVisibility(visibility);
        }
    }

    private void setDescriptionText(TextView descriptionView, String descriptionText) {

        if (!TextUtils.isEmpty(descriptionText) && descriptionView != null) {
            // Remove HTML tags if they exist
            try {
                // Removes each run from '<' to the next '>', so "<b>Open</b> daily " becomes "Open
                // daily" after trim.
                String cleanedText = descriptionText.replaceAll("<[^>]+>", "");
                descriptionView.setText(cleanedText.trim());
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        if (descriptionView != null) {
            // Visibility follows the raw input. With empty input the old text is left but the view
            // is hidden.
            int visibility = TextUtils.isEmpty(descriptionText) ? View.GONE : View.VISIBLE;
            descriptionView.setVisibility(visibility);
        }
    }

    private void setSubText(TextView subTextView, String name) {
        // Empty input leaves the previous text in place and only hides the view.
        if (subTextView != null && !TextUtils.isEmpty(name)) {
            String subTextStr = name;
            subTextView.setText(subTextStr);
        }

        if (subTextView != null) {
            int visibility = TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE;
            subTextView.setVisibility(visibility);
        }
    }

    private void setImageIcon(ImageView imageView, String imageUrl) {
        // The image is loaded only when both the product identifier and the image path are
        // present. The path is resolved to a file Uri through the product's guide bundle, and
        // Picasso fits and centre-crops it over a transparent placeholder.
        if (!TextUtils.isEmpty(productIdentifier) && !TextUtils.isEmpty(imageUrl)
            && imageView != null) {
            GuideBundle guideBundle = GuideBundleFactory.get(productIdentifier, getContext());
            Uri fileUri = guideBundle.getFileUri(imageUrl);

            Picasso.with(getContext().getApplicationContext())
                .load(fileUri)
                .fit()
                .placeholder(R.drawable.trans)
                .centerCrop()
                .into(imageView);
        }

        if (imageView != null) {
            int visibility = TextUtils.isEmpty(imageUrl) ? View.GONE : View.VISIBLE;
            imageView.setVisibility(visibility);
        }
    }
}
