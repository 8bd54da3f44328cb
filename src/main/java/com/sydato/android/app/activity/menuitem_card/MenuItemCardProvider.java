package com.sydato.android.app.activity.menuitem_card;

import android.text.TextUtils;

import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * This class generates a list of cards to be displayed based on the menu items.
 *
 */
public class MenuItemCardProvider {
    /**
     * Keys must match the menu item purpose exactly; any other purpose maps to a null card type.
     */
    private static final Map<String, String> MENU_ITEM_TYPE_MAP = new HashMap<String, String>() {{
        put("Custom List", "custom_list");
        put("Tour", "tour");
        put("Folder", "folder");
    }};

    /**
     * Only lower-case "low", "medium" and "high" map to themselves; other spellings map to null.
     */
    private static final Map<String, String> LEVEL_OF_DETAIL_MAP = new HashMap<String, String>() {{
        put("low", "low");
        put("medium", "medium");
        put("high", "high");
    }};

    /**
     * Card types allowed to show high detail; tours are missing from the medium set.
     */
    private static final Set<String> LOD_HIGH = new HashSet<String>() {{
        add("custom_list");
        add("tour");
        add("folder");
    }};

    private static final Set<String> LOD_MEDIUM = new HashSet<String>() {{
        add("custom_list");
        add("folder");
    }};

    /**
     * Reused and returned by every generateCards call, so callers share one list that the next
     * call clears.
     */
    private List<MenuItemCard> cardList = new ArrayList<>();
    private final MenuItemsPersistence menuItemsPersistence;
    private final DisplayOptionsParser displayOptionsParser;

    public MenuItemCardProvider(long guideId) {
        this.menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId);
        this.displayOptionsParser = new DisplayOptionsParser();
    }

    /**
     * Generates a list of cards based on the list of items.
     *
     * @return a list of card items the UI will show
     */
    protected List<MenuItemCard> generateCards() {
        // Clearing first stops repeated calls from adding duplicate cards.
        cardList.clear();
        // always add a basic card at the beginning of the list
        cardList.add(new MenuItemCard(-1, "", "basic"));
        createCardsFromMenuItems();

        return cardList;
    }

    private void createCardsFromMenuItems() {
        List<GuideMenuItem> menuItems = menuItemsPersistence.getRootMenuItems();
        for(GuideMenuItem menuItem : menuItems) {
            String displayType = getDisplayType(menuItem);
            // Items with no usable level of detail produce no card at all.
            if (!TextUtils.isEmpty(displayType)) {
                String type = MENU_ITEM_TYPE_MAP.get(menuItem.getPurpose());
                String supportedDisplayType = getSupportedDisplayType(type, displayType);
                MenuItemCard.Builder builder = new MenuItemCard.Builder(menuItem.getId(), menuItem.getName(), type)
                        .url(menuItem.getUrl())
                        .icon(menuItem.getImage())
                        .displayType(supportedDisplayType);

                cardList.add(builder.build());
            }
        }
    }

    /**
     * Takes card type and desired display type.
     * Returns only a display type that we support for the given card type
     */
    private String getSupportedDisplayType(String cardType, String displayType) {
        // Example: a tour asking for "medium" falls through to "low", since tours are only in the
        // high set.
        if ("high".equalsIgnoreCase(displayType)
                && LOD_HIGH.contains(cardType)) {
            return "high";
        }

        if ("medium".equalsIgnoreCase(displayType)
                && LOD_MEDIUM.contains(cardType)) {
            return "medium";
        }

        // Also the result for a null card type or an unknown display type.
        return "low";
    }

    private String getDisplayType(GuideMenuItem menuItem) {
        JSONObject jsonObject = displayOptionsParser.parseDisplayOptions(menuItem);
        String lod = displayOptionsParser.getLevelOfDetail(jsonObject);
        // "none" or an empty value hides the item; a case variant such as "High" passes this check
        // but maps to null.
        return (!TextUtils.isEmpty(lod) && !"none".equalsIgnoreCase(lod)) ? LEVEL_OF_DETAIL_MAP.get(lod) : null;
    }
}
