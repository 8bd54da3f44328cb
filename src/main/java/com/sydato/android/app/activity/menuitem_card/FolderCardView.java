/*
 * Renders a menu-item card that, unless its display type is low, lists up to three child menu
 * items of the card's folder in rank order. setItem lets the base class bind first, then rebuilds
 * rows, sets the view-more label and toggles the selector background. Low cards keep the base icon
 * and whole-card click and hide the label. A row tap opens a nested folder or the child's URL,
 * decided at tap time, and only high cards show child images.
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
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.squareup.picasso.Picasso;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class FolderCardView extends MenuItemCardView {

  private TextView viewMore;

  private View selectorBackground;

  private ViewGroup listContainer;

  private LayoutInflater inflater;

  private OnClickListener viewMoreClickListener = new OnClickListener() {
    @Override public void onClick(final View v) {
      cardClick();
    }
  };

  public FolderCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflater = LayoutInflater.from(context);
  }

  /**
   * A null card is ignored, leaving the previous content shown.
   */
  @Override public void setItem(MenuItemCard card) {
    if (card != null) {
      super.setItem(card);
      setListItems(card);
      setViewMoreText(card);
      setSelectorBackground(card);
    }
  }

  @Override protected void setIcon(MenuItemCard card) {
    if (card.isDisplayTypeLow()) {
      super.setIcon(card);
    }
  }

  @Override protected void onCardClick() {
    // Only low cards react to a whole-card click; other cards rely on row taps and the view-more
    // label.
    if (card.isDisplayTypeLow()) {
      super.onCardClick();
    }
  }

  @Override protected void onFinishInflate() {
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
    // High cards format VIEW_ALL_CARD_CONTENT with the card title, and others use VIEW_MORE; the
    // label is hidden for low cards.
    String viewMoreText = card.isDisplayTypeHigh() ?
        getResources().getString(R.string.VIEW_ALL_CARD_CONTENT, cardTitle) :
        getResources().getString(R.string.VIEW_MORE);
    int visibility = card.isDisplayTypeLow() ? GONE : VISIBLE;
    viewMore.setVisibility(visibility);
    viewMore.setText(viewMoreText);
  }

  private void setListItems(final MenuItemCard card) {
    // Unlike the custom list card, this leaves the container's visibility as the layout sets it.
    // Low cards and a missing menu item both leave earlier rows untouched.
    if (!card.isDisplayTypeLow()) {
      final MenuItemsPersistence menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE
          .get(guideId);
      GuideMenuItem menuItem = menuItemsPersistence.getItem(card.getId());
      if (menuItem != null) {
        List<GuideMenuItem> items = createCardContent(menuItem, card);

        // remove any existing items in the container before adding new ones
        listContainer.removeAllViews();

        // Old rows were just removed, so after a rebind the container holds only this query's
        // results.
        for (int i = 0; i < items.size(); i++) {
          GuideMenuItem item = items.get(i);
          addItem(item, card);
        }
      }
    }
  }

  private void addItem(final GuideMenuItem item, MenuItemCard card) {
    final View itemView = createItemView();
    itemView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(final View v) {
        // Folder status is checked through the inherited isFolder when tapped, not when the row is
        // built.
        if (isFolder(item.getId())) {
          navigateToFolder(item.getId());
        } else {
          navigateToUrl(item.getUrl(), item.getName());
        }
      }
    });

    TextView nameView = (TextView) itemView.findViewById(R.id.name);
    ImageView imageIconView = (ImageView) itemView.findViewById(R.id.imageIcon);

    boolean displayHigh = card.isDisplayTypeHigh();

    setName(nameView, item.getName());
    // Only high cards pass the child's image; null hides the icon on other cards.
    setImageIcon(imageIconView, displayHigh ? item.getImage() : null);

    listContainer.addView(itemView);
  }

  private View createItemView() {
    return inflater.inflate(R.layout.item_menuitem_card_basic_list_item, null);
  }

  private List<GuideMenuItem> createCardContent(GuideMenuItem menuItem, MenuItemCard card) {
    // Children are rows with the same guideId whose ParentId equals this card's menu item id,
    // capped at three whatever the display type.
    long folderId = menuItem.getId();
    DaoSession guideSession = Persistence.GUIDE_SESSION.get(guideId);
    QueryBuilder<GuideMenuItem> queryBuilder = guideSession.getGuideMenuItemDao().queryBuilder();

    List<GuideMenuItem> folderContent = queryBuilder
        .where(GuideMenuItemDao.Properties.GuideId.eq(guideId),
            GuideMenuItemDao.Properties.ParentId.eq(folderId))
        .orderAsc(GuideMenuItemDao.Properties.Rank)
        .limit(3)
        .list();

    return folderContent;
  }

  private void setName(TextView nameView, String name) {
    if (nameView != null) {
      nameView.setText(name);
      int visibility = TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE;
      nameView.setVisibility(visibility);
    }
  }

  private void setImageIcon(ImageView imageView, String imageUrl) {
    // The icon is loaded only when both the product identifier and the path are set. The path
    // becomes a file Uri from the guide bundle, and Picasso fits and centre-crops it over a
    // transparent placeholder.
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
