/*
 * Feeds a spinner with exactly two entries that switch between a schedule view and a "my schedule"
 * view. The constructor fixes their order. The caller's menu title always comes first, with
 * whichever type hasAlertOriginally selects. The other entry's name is read from the guide's
 * stored menu items, or from a string resource if that item is absent. Closed and dropdown rows
 * use different layouts, and each is tagged with a TitleItemView holder that is reused when
 * Android passes back a recycled view.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.persistence.Persistence;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSpinnerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SpinnerItem> items = new ArrayList<>();

    /**
     * These type codes are stored in each SpinnerItem and returned by getItemId, so a selection
     * listener can tell which view was picked whatever its position.
     */
    public static final int TYPE_SCHEDULE = 0;
    public static final int TYPE_MY_SCHEDULE = 1;

    /**
     * hasAlertOriginally decides which type the caller's menuTitle stands for. For example, true
     * puts menuTitle at position 0 as TYPE_MY_SCHEDULE and the stored Schedule name at position 1
     * as TYPE_SCHEDULE.
     */
    public ScheduleSpinnerAdapter(Context context, boolean hasAlertOriginally, String menuTitle, int guideId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (hasAlertOriginally) {
            items.add(new SpinnerItem(menuTitle, TYPE_MY_SCHEDULE));
            items.add(new SpinnerItem(getScheduleMenuItemName(guideId), TYPE_SCHEDULE));
        } else {
            items.add(new SpinnerItem(menuTitle, TYPE_SCHEDULE));
            items.add(new SpinnerItem(getMyScheduleMenuItemName(guideId), TYPE_MY_SCHEDULE));
        }
    }

    /*
        If the Schedule menu item is missing from the menu items,
        the default menu item name is used
     */
    private String getScheduleMenuItemName(int guideId) {
        GuideMenuItem item = Persistence.MENU_ITEMS_PERSISTENCE.get((long)guideId).getScheduleMenuItem();
        return item == null ? context.getString(R.string.SCHEDULES) : item.getName();
    }

    /*
        If the My Schedule menu item is missing from the menu items,
        the default menu item name is used
     */
    private String getMyScheduleMenuItemName(int guideId) {
        GuideMenuItem item = Persistence.MENU_ITEMS_PERSISTENCE.get((long)guideId).getMyScheduleMenuItem();
        return item == null ? context.getString(R.string.MY_SCHEDULE) : item.getName();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SpinnerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's type, not its position, so ids are only 0 or 1 and follow the type
        // even when the order is swapped.
        return getItem(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its TitleItemView tag from createView, so only new views
        // pay for inflation and findViewById.
        View rtnView = convertView != null ? convertView : createView(parent);
        TitleItemView itemView = (TitleItemView) rtnView.getTag();
        bindView(position, itemView);
        return rtnView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rtnView = convertView != null ? convertView : createDropdownView(parent);
        TitleItemView itemView = (TitleItemView) rtnView.getTag();
        bindDropDownView(position, itemView);
        return rtnView;
    }

    /**
     * Only the closed spinner may shrink long titles; bindDropDownView passes false, so dropdown
     * rows always use the large size.
     */
    private void bindView(int position, TitleItemView itemView) {
        itemView.setTitle(getItem(position).title, true);
    }

    private void bindDropDownView(int position, TitleItemView itemView) {
        itemView.setTitle(getItem(position).title, false);
    }

    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.schedule_spinner_item, parent, false);
        view.setTag(new TitleItemView(view));
        return view;
    }

    private View createDropdownView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.schedule_spinner_dropdown_item, parent, false);
        view.setTag(new TitleItemView(view));
        return view;
    }

    public class SpinnerItem {
        public final String title;
        public final int type;

        public SpinnerItem(String title, int type) {
            this.title = title;
            this.type = type;
        }
    }

    private class TitleItemView {

        private final TextView titleView;

        private TitleItemView(View view) {
            titleView = (TextView) view.findViewById(R.id.titleView);
        }

        public void setTitle(String title, boolean resizeFont) {
            // Titles longer than 15 characters shrink: a 16-character title gets base_text_medium,
            // while a 15-character or empty one gets base_text_large. Both branches set the size
            // explicitly because a recycled view keeps the size it had for its previous title.
            if (resizeFont && !TextUtils.isEmpty(title) && title.length() > 15) {
                // getDimension returns pixels, which is why the unit is COMPLEX_UNIT_PX rather
                // than sp.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.base_text_medium));
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.base_text_large));
            }
            titleView.setText(title);
        }
    }

}
