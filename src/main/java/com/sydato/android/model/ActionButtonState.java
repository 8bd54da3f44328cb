/*
 * Lists the states of a per-row action button. Each state carries its icon, its background, the
 * actions it offers and an optional label text, all given as resource ids.
 */
package com.sydato.android.model;

import com.sydato.android.R;

public enum ActionButtonState {

    ACTIVE(R.color.trans, R.color.trans, Action.CANCEL),
    OUTBOUND(R.drawable.ic_row_pending, R.drawable.list_selector_multiple, Action.CANCEL),
    INBOUND(R.drawable.ic_row_add, R.drawable.list_selector_multiple, Action.ACCEPT, Action.REJECT),
    NOT_CONNECTED(R.drawable.ic_row_add, R.drawable.list_selector_multiple, Action.CONNECT),
    YOU;

    private final int imageResource;
    private final int backgroundResource;
    /**
     * For YOU this is an empty array rather than null, so callers can iterate it without a check.
     */
    private final Action[] actions;
    private final int text;


    public int getImageResource() {
        return imageResource;
    }


    public int getBackgroundResource() {
        return backgroundResource;
    }


    public Action[] getActions() {
        return actions;
    }


    public int getText() {
        return text;
    }


    ActionButtonState(int imageResource, int backgroundResource, Action... actions) {
        this.imageResource = imageResource;
        this.backgroundResource = backgroundResource;
        this.actions = actions;
        text = 0;
    }


    /**
     * YOU uses this constructor: it has no icon, background or actions, only the YOU label, while
     * every other state keeps text at 0.
     */
    ActionButtonState() {
        imageResource = 0;
        backgroundResource = 0;
        actions = new Action[0];
        text = R.string.YOU;
    }
}
