/*
 * Builds and shows a drop-down menu for one guide, anchored to a header button. The constructor
 * makes the anchor open the popup. bind must run before the first click, because it fills the
 * container with rows and sets the guide, activity and push preferences that the row handlers
 * read. Rows are added in the order share (only when the guide's summary allows sharing), delete
 * (skipped in standalone builds) and push toggle, with a divider between neighbouring rows.
 * Choosing delete registers the popup on the default EventBus, so that a matching removal event
 * closes the activity.
 */
package com.sydato.android.app.activity.container;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.ShareGuideMenuItem;
import com.sydato.android.app.dialog.DeleteGuideDialog;
import com.sydato.android.controller.Build;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.persistence.PushPreferences;
import com.sydato.android.ui.view.PopupView;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.Guide;
import com.rey.material.widget.CheckBox;

import de.greenrobot.event.EventBus;

public class GuideHeaderMenuPopup extends PopupView {

    /**
     * Superclass container cast to ViewGroup; every row and divider is added here.
     */
    private final ViewGroup container;
    private final LayoutInflater inflater;
    private Activity activity;

    private PushPreferences pushPref;

    private Guide guide;

    /**
     * Reached only after showDeleteDialog has registered this object. The product identifier check
     * ignores removals of other guides. Unregistering before finishing stops further events from
     * reaching a finished activity.
     */
    public void onEventMainThread(final GuideSetUpdated.Removed event){
        if (event.productIdentifier.equals(guide.getProductIdentifier())){
            EventBus.getDefault().unregister(this);
            activity.finish();
        }
    }

    public GuideHeaderMenuPopup(final View anchor) {
        super(anchor);
        anchor.setOnClickListener(this);
        this.container = (ViewGroup) super.container;
        this.inflater = LayoutInflater.from(container.getContext());
    }

    @Override
    protected int getPopupResource() {
        return R.layout.guide_header_popup_container;
    }

    private Context getContext(){
        return container.getContext();
    }

    /**
     * Every call appends a fresh set of rows to the container, so each instance takes one call.
     */
    public void bind(final Guide guide, final Activity activity) {
        this.activity = activity;
        this.guide = guide;
        pushPref = new PushPreferences(activity);
        popup.setAnimationStyle(R.style.Animations_DropDownDown);
        addShareGuideMenuItem();
        if (!Build.isStandalone(getContext())) {
            addDeleteGuideMenuItem();
        }
        addGuidePushNotificationToggleMenuItem();
    }

    @Override
    public void onClick(final View v) {
        final int[] position = calculatePopupPosition(v);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, position[0], position[1]);
        popup.showAsDropDown(anchor);
    }

    /**
     * Places the popup so its right edge sits a fifth of the button size left of the button's
     * right edge, and its top sits 2 dp above the button's bottom. The content is measured
     * unconstrained first, because the popup has not been laid out yet. Example: anchor x 600,
     * button 100 px and popup 400 px wide give 600 + 100 - 400 - 20 = 280.
     */
    private int[] calculatePopupPosition(final View v) {
        final int[] loc = new int[2];
        anchor.getLocationInWindow(loc);

        final int buttonDimen = v.getContext().getResources().getDimensionPixelOffset(R.dimen.header_menu_button_dimen);

        popup.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int popupWidth = popup.getContentView().getMeasuredWidth();

        final int smallXOffset = (int) (buttonDimen * 0.2);
        final int xOffset = loc[0] + buttonDimen - popupWidth - smallXOffset;

        final int smallYOffset = DisplayUtil.dpToPx(getContext(), 2);
        final int yOffset = loc[1] + buttonDimen - smallYOffset;

        return new int[]{xOffset, yOffset};
    }

    private void addShareGuideMenuItem() {
        if (guide.getSummary().sharing){
            final MenuItem shareItem = addView(getContext().getString(R.string.SHARE_GUIDE), false, false);

            shareItem.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new ShareGuideMenuItem(activity, guide.getGuideId()).action();
                    popup.dismiss();
                }
            });
        }

    }

    private void addGuidePushNotificationToggleMenuItem() {
        final MenuItem guidePushItem = addView(getContext().getString(R.string.GUIDE_PUSH_MESSAGES), true, isGuidePushMessageEnabled());

        guidePushItem.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reads the stored state and writes its negation. It then reads again, so the
                // checkbox shows what the preferences now hold rather than a local guess.
                pushPref.setPushEnabled(!isGuidePushMessageEnabled(), guide.getGuideId());

                guidePushItem.setCheckboxCheck(isGuidePushMessageEnabled());
            }
        });
    }

    private boolean isGuidePushMessageEnabled() {
        return pushPref.isPushEnabled(guide.getGuideId());
    }

    private void addDeleteGuideMenuItem() {
        final MenuItem deleteItem = addView(getContext().getString(R.string.DELETE_GUIDE), false, false);

        deleteItem.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
                popup.dismiss();
            }
        });
    }

    private void showDeleteDialog(){
        // The delete row can be tapped again before a removal event arrives, so registration is
        // guarded to happen once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        new DeleteGuideDialog(guide, getContext()).show();
    }

    private MenuItem addView(final String title, final boolean hasCheckmark, final boolean checked) {
        // A divider goes in only when a row already exists, so dividers appear between rows and
        // never above the first.
        if (container.getChildCount() != 0) {
            final View line = inflater.inflate(R.layout.item_popup_divider, container, false);
            container.addView(line);
        }

        final View view = inflater.inflate(R.layout.guide_header_popup_row, container, false);
        final MenuItem menuItem = new MenuItem(view);
        menuItem.title.setText(title);
        menuItem.setCheckboxCheck(checked);
        menuItem.setCheckboxVisibility(hasCheckmark);
        container.addView(view);

        return menuItem;
    }

    private class MenuItem {
        private final View view;
        private final TextView title;
        private final CheckBox checkbox;

        private MenuItem(View view) {
            this.view = view;
            this.title = (TextView) view.findViewById(R.id.menuTitle);
            this.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        }

        private void setCheckboxCheck(boolean check) {
            checkbox.setChecked(check);
        }

        private void setCheckboxVisibility(boolean visible) {
            checkbox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
