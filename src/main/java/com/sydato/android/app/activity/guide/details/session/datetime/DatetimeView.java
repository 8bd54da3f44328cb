/*
 * Shows a session's date and time as up to four text lines and a divider inside a box whose
 * keyline stroke and translucent fill are set when the view is built. Child views are looked up
 * after inflation. Each time the view is attached, a view model chosen from the session's local
 * start and end times supplies the text for each line. The host Context must be a
 * SessionDetailsContext, because the session is read from it.
 */
package com.sydato.android.app.activity.guide.details.session.datetime;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.guide.GuideEvent;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class DatetimeView extends LinearLayout {

    private TextView boldLeft;
    private TextView left;
    private TextView boldRight;
    private TextView right;
    private View divider;

    /**
     * Null or empty text hides the line with GONE so it takes no space; otherwise the line is made
     * visible and filled.
     */
    private static void setText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public DatetimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast requires the layout to give this view a GradientDrawable background; any other
        // drawable makes the constructor throw ClassCastException.
        GradientDrawable background = (GradientDrawable) getBackground();
        final Resources res = getResources();
        final int strokeDimen = (int) res.getDimension(R.dimen.base_keyline_width);
        final int strokeColor = res.getColor(R.color.app_bgd_keyline);
        // Keeps the RGB of the keyline colour and ANDs its alpha byte with 0x33; for an opaque
        // 0xFF112233 this gives 0x33112233, about 20% opacity.
        final int fillColor = strokeColor & 0x33FFFFFF;
        background.setStroke(strokeDimen, strokeColor);
        background.setColor(fillColor);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        boldLeft = ((TextView) findViewById(R.id.bold_left));
        left = ((TextView) findViewById(R.id.left));
        boldRight = ((TextView) findViewById(R.id.bold_right));
        right = ((TextView) findViewById(R.id.right));
        divider = findViewById(R.id.divider);
    }

    /**
     * Binding happens on attach, after onFinishInflate has found the child views, so every attach
     * rereads the session and rebuilds all lines.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewModel viewModel = getViewModel();
        setText(boldLeft, viewModel.getBoldLeft());
        setText(left, viewModel.getLeft());
        setText(boldRight, viewModel.getBoldRight());
        setText(right, viewModel.getRight());
        setDivider(viewModel.getShowDivider());
    }

    private void setDivider(boolean show) {
        divider.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private ViewModel getViewModel() {
        SessionDetailsContext context = (SessionDetailsContext) getContext();
        GuideEvent session = context.session;
        // Called before any local start or end time is read below.
        session.setLocalDates();

        LocalDate startDate = session.getLocalStartTime().toLocalDate();
        LocalTime startTime = session.getLocalStartTime().toLocalTime();
        // Case order: no end time gives NoEndTime; an end on the same calendar date gives AllDay
        // if flagged, else SameDay with both clock times; any other end date gives MultiDay with
        // full date-times and the all-day flag. For example, 10:00 to 12:00 on one day is SameDay,
        // and 22:00 to 01:00 the next day is MultiDay.
        if (null == session.getLocalEndTime()) return new NoEndTime(startDate, startTime);
        if (startDate.equals(session.getLocalEndTime().toLocalDate())) {
            if (session.getAllDay()) return new AllDay(startDate);
            return new SameDay(startDate,
                    session.getLocalStartTime().toLocalTime(),
                    session.getLocalEndTime().toLocalTime());
        }
        return new MultiDay(
                session.getLocalStartTime(),
                session.getLocalEndTime(),
                session.getAllDay());
    }

}
