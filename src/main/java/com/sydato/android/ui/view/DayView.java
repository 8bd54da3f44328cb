/*
 * A single day cell for a date picker, showing the short weekday name, the day of month and a
 * selection circle. The child views are looked up in onFinishInflate, so the cell must be inflated
 * from a layout with those ids before setDate or setSelectedState is called. setDate stores a copy
 * of the date, sets the enabled state and then recolours the text and background from it.
 * setSelectedState switches between the selected colours and the enabled or disabled colours.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.ColorUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DayView extends LinearLayout {

    private TextView dayNameView;
    private TextView dateNumberView;
    private View selectedCircle;
    private Calendar calendar;

    public DayView(Context context) {
        super(context);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dayNameView = (TextView) findViewById(R.id.dayNameView);
        dateNumberView = (TextView) findViewById(R.id.dateNumberView);
        selectedCircle = findViewById(R.id.selectedCircle);
    }

    public void setDate(Calendar date, boolean clickable) {
        // The enabled state must be set first, because setTextColor reads isEnabled and the
        // background picks its colour from the view's state.
        setEnabled(clickable);
        // Cloned so later changes to the caller's Calendar do not change what getCalendar returns.
        calendar = (Calendar) date.clone();

        SimpleDateFormat formatter = new SimpleDateFormat("EEE", getContext().getResources().getConfiguration().locale);
        // The weekday name is formatted in GMT whatever the calendar's own time zone is, while the
        // day number below is read from the Calendar fields.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        String weekday = formatter.format(date.getTime());
        dayNameView.setText(weekday);

        formatter.applyPattern("dd");

        // Not zero-padded, so the fifth shows as "5".
        dateNumberView.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));

        setTextColor();
        setBackgroundColor();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setSelectedState(boolean selected) {
        // GONE takes the circle out of the layout instead of only hiding it.
        selectedCircle.setVisibility(selected ? VISIBLE : GONE);
        if (selected) {
            setSelectedTextColor();
        } else {
            setTextColor();
        }
    }

    private void setSelectedTextColor() {
        dateNumberView.setTextColor(this.getContext().getResources().getColor(R.color.picker_text_selected));
        dayNameView.setTextColor(this.getContext().getResources().getColor(R.color.picker_bgd_selected));
    }

    private void setTextColor() {
        int defColor = this.getResources().getColor(R.color.picker_text_main);

        if (isEnabled()) {
            dateNumberView.setTextColor(defColor);
            dayNameView.setTextColor(defColor);
        } else {
            // Disabled cells use the main text colour at 30 percent alpha.
            defColor = ColorUtil.applyAlpha(defColor, ColorUtil.percentTo255Scale(30));
            dateNumberView.setTextColor(defColor);
            dayNameView.setTextColor(defColor);
        }
    }

    private void setBackgroundColor() {
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, so the enabled entry must
        // come first. EMPTY_STATE_SET matches any state, so in effect it covers disabled cells,
        // giving them a 2 percent tint of the main text colour.
        background.addState(ENABLED_STATE_SET, new ColorDrawable(this.getResources().getColor(R.color.trans)));
        background.addState(EMPTY_STATE_SET, new ColorDrawable(ColorUtil.applyAlpha(this.getResources().getColor(R.color.picker_text_main), ColorUtil.percentTo255Scale(2))));

        this.setBackgroundDrawable(background);
    }

}
