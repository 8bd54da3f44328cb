/*
 * A text view for a session detail screen whose text is the alarm text for the current session,
 * read from the app's schedule DAO through ScheduleUtil. When attached, it tints its left icon
 * with the secondary icon colour.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.R;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.ui.view.XTextView;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.ScheduleUtil;

public class AlarmView extends XTextView {

    public AlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getMyText() {
        // The view's context must be a SessionDetailsContext, since the session id comes from it.
        SessionDetailsContext context = (SessionDetailsContext)getContext();

        long eventId = context.getId();
        MyScheduleItemDao dao = Persistence.APP_SESSION.get().getMyScheduleItemDao();

        return ScheduleUtil.getAlarmText(eventId, dao, context, true, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Tint the left icon
        Drawable icon = getCompoundDrawables()[0];
        if (icon != null) {
            icon = DrawableUtil.tint(icon, getResources().getColor(R.color.app_bgd_icon_secondary));
            // Passing null for the other three positions leaves only the tinted left icon on the
            // view.
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

}
