/*
 * Feeds a list of MenuItemCard into a RecyclerView. Position 0 always shows an empty header view,
 * whatever card sits there. Every other position maps its card-type string to a view type and then
 * to a layout, and binding hands the card to that card view's setItem.
 */
package com.sydato.android.app.activity.menuitem_card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuItemCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_BASIC = 1;
    private static final int VIEW_TYPE_TOUR = 2;
    private static final int VIEW_TYPE_CUSTOM_LIST = 3;
    private static final int VIEW_TYPE_FOLDER = 4;

    /**
     * Unknown or null type strings are absent here, so getItemViewType falls back to basic.
     */
    private static final Map<String, Integer> VIEW_TYPE_MAP = new HashMap<String, Integer>() {{
        put("basic", VIEW_TYPE_BASIC);
        put("custom_list", VIEW_TYPE_CUSTOM_LIST);
        put("tour", VIEW_TYPE_TOUR);
        put("folder", VIEW_TYPE_FOLDER);
    }};

    /**
     * SparseIntArray.get returns 0 for a missing key, which createCardView treats as "use the
     * default card layout".
     */
    private static final SparseIntArray VIEW_LAYOUT_MAP = new SparseIntArray() {{
        put(VIEW_TYPE_TOUR, R.layout.item_menuitem_card_tour_overview);
        put(VIEW_TYPE_CUSTOM_LIST, R.layout.item_menuitem_card_custom_list);
        put(VIEW_TYPE_FOLDER, R.layout.item_menuitem_card_folder);
        put(VIEW_TYPE_BASIC, R.layout.item_menuitem_card);
    }};

    public static class MenuItemCardViewHolder extends RecyclerView.ViewHolder {
        private MenuItemCardView cardView;
        public MenuItemCardViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root of every card layout to be a MenuItemCardView subclass.
            cardView = (MenuItemCardView)itemView;
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private List<MenuItemCard> menuItemCards;

    public MenuItemCardAdapter(List<MenuItemCard> menuItemCards) {
        this.menuItemCards = menuItemCards;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create new view
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        return (viewType == VIEW_TYPE_EMPTY) ?
            createEmptyView(inflater, parent) : createCardView(inflater, parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        // The header slot is never bound, so the list's first element is counted in getItemCount
        // but never displayed.
        if (viewType != VIEW_TYPE_EMPTY) {
            MenuItemCard card = menuItemCards.get(position);
            bindCard(card, ((MenuItemCardViewHolder) viewHolder).cardView);
        }
    }

    @Override
    public int getItemCount() {
        return menuItemCards.size();
    }

    @Override
    public int getItemViewType(final int position) {
        int result;

        // For a list of three cards, position 0 is the header, and a card at position 1 typed
        // "folder" becomes view type 4 and the item_menuitem_card_folder layout.
        if (position == 0) {
            result = VIEW_TYPE_EMPTY;
        } else {
            MenuItemCard card = menuItemCards.get(position);
            String type = card.getCardType();

            Integer viewType = VIEW_TYPE_MAP.get(type);
            result = (viewType != null && viewType > 0) ? viewType : VIEW_TYPE_BASIC;
        }

        return result;
    }

    private void bindCard(MenuItemCard card, MenuItemCardView itemView) {
        itemView.setItem(card);
    }



    private MenuItemCardViewHolder createCardView(LayoutInflater inflater, ViewGroup viewGroup,
            int viewType) {
        View cardView;
        // Any view type missing from the layout map gets 0, which falls through to the basic card
        // layout.
        int layoutId = VIEW_LAYOUT_MAP.get(viewType);
        if (layoutId > 0) {
            cardView = inflater.inflate(layoutId, viewGroup, false);
        } else {
            cardView = inflater.inflate(R.layout.item_menuitem_card, viewGroup, false);
        }
        return new MenuItemCardViewHolder(cardView);
    }

    private EmptyViewHolder createEmptyView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.item_menuitem_card_empty, viewGroup, false);

        return new EmptyViewHolder(view);
    }
}
