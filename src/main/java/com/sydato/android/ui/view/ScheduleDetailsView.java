/*
 * Fills one schedule row: a line of detail labels (location, connection count, open spaces) and an
 * indicator icon. The icon shows whether the event is in the user's schedule or how its limited
 * registration stands. setDetails builds the labels and writes them into the row's existing
 * TextView children by position. It then picks the indicator, reading the cached registration
 * status for limited events.
 */
package com.sydato.android.ui.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.RegisterStatusViewModel;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.app.activity.guide.details.session.EventStatusViewModel;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.DrawableUtil;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDetailsView {

    private final LinearLayout rowDetailsView;
    private final ImageView alertImage;

    public void setDetails(String locationText, String rowTime, String rowConnectCount,
            EventLimitedData eventLimitedData, long eventId, boolean showIndicator) {
        setRowView(buildDetailItems(locationText, rowTime, rowConnectCount, eventLimitedData));
        // A non-empty row time is taken to mean the event is in the user's schedule.
        setIndicator(eventId, !TextUtils.isEmpty(rowTime), eventLimitedData.getIsLimited(), showIndicator);
    }

    public ScheduleDetailsView(View view) {
        rowDetailsView = (LinearLayout) view.findViewById(R.id.eventRowDetails);
        alertImage = (ImageView) view.findViewById(R.id.myAlertImage);
    }

    /**
     * allow controls only visibility, and INVISIBLE keeps the icon's space so rows stay aligned.
     * The icon is still chosen in both cases.
     */
    private void setIndicator(long eventId, boolean inMySchedule, boolean limitRegistration, boolean allow) {
        if (allow) {
            alertImage.setVisibility(View.VISIBLE);
        } else {
            alertImage.setVisibility(View.INVISIBLE);
        }

        EventRegistration eventRegistration;
        // Unlimited events show a check icon when in the schedule and an add icon otherwise.
        if (!limitRegistration) {
            if (inMySchedule) {
                alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(), R.drawable.ic_row_attending_check_selected, R.color.row_icon_primary));
            } else {
                alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(), R.drawable.ic_row_add_subtle, R.color.row_icon_secondary));
            }
        } else {
            eventRegistration = new EventRegistration();
            int registerStatusFromCashe = eventRegistration.getRegistrationStatus(alertImage.getContext(), eventId);
            RegisterStatusViewModel registerStatus = new RegisterStatusViewModel(
                    registerStatusFromCashe);

            // Registering or unregistering dims the icon to mark a pending change.
            setImageTransparent(alertImage, registerStatus.isRegistering() || registerStatus.isUnregistering());

            // The pending icon also covers a waitlisted event in the user's schedule. A registered
            // event gets the check only when it is in the schedule, and every other case shows the
            // add icon.
            if (registerStatus.isRegistering()
                    || registerStatus.isUnregistering()
                    || (registerStatus.isWaitlisted() && inMySchedule)) {
                alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(), R.drawable.ic_row_pending, R.color.row_icon_secondary));
            } else if (registerStatus.isRegistered() && inMySchedule) {
                alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(), R.drawable.ic_row_attending_check_selected, R.color.row_icon_primary));
            } else {
                alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(), R.drawable.ic_row_add_subtle, R.color.row_icon_secondary));
            }
        }
    }


    @SuppressLint("NewApi")
    private void setImageTransparent(ImageView imageView, boolean isPending) {
        // View alpha needs Honeycomb; older versions dim only the background drawable, if there is
        // one, using 128 of 255 to match 0.5.
        if (ApiLevel.aboveEq(Build.VERSION_CODES.HONEYCOMB)) {
            imageView.setAlpha(isPending ? 0.5f : 1.0f);
        } else {
            if (imageView.getBackground() != null) {
                imageView.getBackground().setAlpha(isPending ? 128 : 255);
            }
        }
    }

	private String getSpacesText(EventLimitedData eventLimitedData) {
		int spaceValue = eventLimitedData.getOpenSpaces();

        final EventStatusViewModel eventStatus = new EventStatusViewModel(eventLimitedData);
		// A limited event that is full, or has an open waitlist while registration is closed,
		// shows the FULL text. Otherwise it shows the open-space count, or an empty string when
		// the count is below 1, which drops the spaces label. For example, 0 spaces on an
		// unlimited event gives "".
		String spaceText = eventLimitedData.getIsLimited() && (eventStatus.isEventFull() || (eventStatus.isOpenWaitlist() && !eventStatus.isOpenRegistration())) ? rowDetailsView.getContext().getString(R.string.FULL) :
			spaceValue < 1 ? "" : String.valueOf(spaceValue);
		
			return spaceText;
	}


	private int getSpacesIcon(EventLimitedData eventLimitedData){
        final EventStatusViewModel eventStatus = new EventStatusViewModel(eventLimitedData);
		// Because && binds tighter than ||, the limited check applies only to the full case: an
		// open waitlist with closed registration picks the full icon whether or not the event is
		// limited.
		return eventLimitedData.getIsLimited() && eventStatus.isEventFull() || (eventStatus.isOpenWaitlist() && !eventStatus.isOpenRegistration()) ?
			R.drawable.ic_row_space_full : R.drawable.ic_row_spaces_available;
	}

	private void setRowView(List<DetailsItem> items){

		// Children are reused by position: the first items.size() labels get items, and the rest
		// are blanked and hidden. Items beyond the child count are not shown.
		rowDetailsView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
		for(int i = 0; i < rowDetailsView.getChildCount(); i++) {
			if (i < items.size()) {
				setItemView((TextView) rowDetailsView.getChildAt(i), items.get(i).text, items.get(i).icon);
			} else {
				setItemView((TextView) rowDetailsView.getChildAt(i), "", 0);
			}
		}
	}

	private void setItemView(TextView textView, String text, int iconRes){
		textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		textView.setText(text);
		// Icon 0 leaves the previous drawable in place; blanked labels are hidden anyway.
		if (iconRes != 0) {
			textView.setCompoundDrawablesWithIntrinsicBounds(DrawableUtil.tint(textView.getContext(), iconRes, R.color.row_icon_secondary), null, null, null);
		}
	}

	/**
	 * The order is location, then connections, then spaces, and each is added only when its text
	 * is non-empty. For example, no location, no connections and 5 spaces gives one item, the
	 * spaces label, shown in the first child.
	 */
	private List<DetailsItem> buildDetailItems(String strLocation, String strRowTime,
			String strRowConnectCount, EventLimitedData eventLimitedData) {

		List<DetailsItem> items = new ArrayList<>();

		boolean isLocation = !TextUtils.isEmpty(strLocation);
        boolean isConnection = !TextUtils.isEmpty(strRowConnectCount);
        String spaceText = getSpacesText(eventLimitedData);
        boolean isSpace = !TextUtils.isEmpty(spaceText);

        if (isLocation) {
            items.add(new DetailsItem(strLocation, R.drawable.ic_row_location_small));
        }
        if (isConnection) {
            items.add(new DetailsItem(strRowConnectCount, R.drawable.ic_row_connections));
        }
        if (isSpace) {
            items.add(new DetailsItem(spaceText, getSpacesIcon(eventLimitedData)));
        }

		return items;
	}
	private class DetailsItem {
		public String text;
		public int icon;

		public DetailsItem(String text, int icon){
			this.text = text;
			this.icon = icon;
		}
	}

}
