/*
 * Holds one card's values, set up through its Builder. Id, title and card type are given up front,
 * while the URL, icon and display type are optional and filled by chained calls.
 */
package com.sydato.android.app.activity.menuitem_card;

/**
 * One card on the menu-item cards home: a menu item with its card type ("basic", "custom_list",
 * "tour", "folder" or null) and display type ("low", "medium" or "high").
 */
public class MenuItemCard {
    private final long id;
    private final String title;
    private final String cardType;
    private String url;
    private String icon;
    /**
     * Defaults to low when the builder never sets a display type.
     */
    private String displayType = "low";

    public MenuItemCard(long id, String title, String cardType) {
        this.id = id;
        this.title = title;
        this.cardType = cardType;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCardType() {
        return cardType;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The three checks compare exact strings, so a null or unknown display type set through the
     * builder makes all three false.
     */
    public boolean isDisplayTypeLow() {
        return "low".equals(displayType);
    }

    public boolean isDisplayTypeMedium() {
        return "medium".equals(displayType);
    }

    public boolean isDisplayTypeHigh() {
        return "high".equals(displayType);
    }

    public static class Builder {
        private final MenuItemCard card;

        public Builder(long id, String title, String cardType) {
            card = new MenuItemCard(id, title, cardType);
        }

        public Builder url(String url) {
            card.url = url;
            return this;
        }

        public Builder icon(String icon) {
            card.icon = icon;
            return this;
        }

        public Builder displayType(String displayType) {
            card.displayType = displayType;
            return this;
        }

        /**
         * Returns the same instance on every call, so builder calls made after build still change
         * that card.
         */
        public MenuItemCard build() {
            return card;
        }
    }
}
