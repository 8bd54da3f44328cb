/*
 * Feeds a schedule list with sticky day headers from precomputed ScheduleRowData, while the cursor
 * is used only to build GuideEventCursor items and MyScheduleData. Rows show title, times, details
 * and track colors, plus a selection indicator that calls the onAddToMyScheduleListener. Checked
 * rows are held as positions in a set, and two public counters split them by whether the row
 * already has an alarm. refresh swaps cursor, rows and time zone and rebuilds the now-position
 * calculator, but leaves checked positions and counters as they are. Separate methods decide
 * whether a row may be checked and which toast explains a refusal.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.EventStatusViewModel;
import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.model.MyScheduleDataImpl;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.RelativeLayoutWithCheckedState;
import com.sydato.android.ui.view.ScheduleDetailsView;
import com.sydato.android.ui.view.TrackColorCircles;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.NowPositionCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTimeZone;

public class ScheduleCursorAdapter extends CheckableAdapter implements StickyListHeadersAdapter {

	private Cursor cursor;

	private final LayoutInflater inflater;

	private List<ScheduleRowData> rowData = new ArrayList<>();

	private onAddToMyScheduleListener listener;

	/**
	 * Checked rows without an alarm; kept in step by check, uncheck and clearChecked.
	 */
	public int scheduleToAdd = 0;
	/**
	 * Checked rows that already have an alarm.
	 */
	public int scheduleToRemove = 0;
	private DateTimeZone dateTimeZone;
	/**
	 * Positions, not event ids, so they refer to whatever row holds that position after a refresh.
	 */
	private Set<Integer> checkedScheduleItemPosition;
	private NowPositionCalculator nowPositionCalculator;

	public ScheduleCursorAdapter(Context context, Cursor cursor, DateTimeZone dateTimeZone, List<ScheduleRowData> rowData) {
		this.inflater = LayoutInflater.from(context);
		this.cursor = cursor;
		checkedScheduleItemPosition = new HashSet<>();
		this.rowData = rowData;
		// Built from the current cursor and rows; refresh rebuilds it, so getNowPosition uses
		// the latest data.
		this.nowPositionCalculator = new NowPositionCalculator(cursor, rowData, dateTimeZone);
		this.dateTimeZone = dateTimeZone;
	}

	@Override
	public GuideEventCursor getItem(int position) {
		return new GuideEventCursor(cursor, position);
	}

	@Override
	public long getItemId(int position) {
		ScheduleRowData scheduleRowData = rowData.get(position);
		// Uses the event id, so the list sees stable ids per event rather than per position.
		return scheduleRowData.eventId;
	}

	@Override
	public int getCount() {
		return rowData.size();
	}

	public void refresh(Cursor cursor, DateTimeZone dateTimeZone, List<ScheduleRowData> rowData) {
		this.cursor = cursor;
		this.rowData = rowData;
		this.dateTimeZone = dateTimeZone;
		this.nowPositionCalculator = new NowPositionCalculator(cursor, rowData, dateTimeZone);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		if (view == null) {
			view = createItemView(viewGroup);
		}

		boolean isLast = position == getCount() - 1;
		// Short-circuits for the last row, so position + 1 is never read out of range. With header
		// ids [1, 1, 2], row 0 shows a divider, row 1 ends its group and hides it, and row 2 is
		// last and hides it.
		boolean isGroupLast = isLast || getHeaderId(position) != getHeaderId(position + 1);
		view.findViewById(R.id.divider).setVisibility(isLast || isGroupLast ? View.GONE : View.VISIBLE);

		bindItemView((ItemView) view.getTag(), position);

		return view;
	}

	private View createItemView(ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_schedule, parent, false);
		// Lets child views draw outside the row bounds when ApiLevel.above(10) holds; the root of
		// item_schedule must be a ViewGroup for the cast.
		setClipping(view);
		new ItemView(view);
		return view;
	}

	private void bindItemView(ItemView view,int position) {
		ScheduleRowData scheduleRowData = rowData.get(position);

		view.eventTitle.setText(scheduleRowData.eventTitleString);
		view.eventStartTime.setText(scheduleRowData.eventStartTimeString);

		view.detailsView.setDetails(scheduleRowData.locationText, scheduleRowData.alarmString,
				scheduleRowData.connectionsCount, scheduleRowData.eventLimitedData, scheduleRowData.eventId,
				scheduleRowData.allowAdd);

		if (!TextUtils.isEmpty(scheduleRowData.eventEndTimeString)) {
			view.eventEndTime.setVisibility(View.VISIBLE);
			view.eventEndTime.setText(scheduleRowData.eventEndTimeString);
		} else {
			view.eventEndTime.setVisibility(View.GONE);
		}

		// A null or empty color list hides the track circles.
		if (scheduleRowData.trackColorsList == null || scheduleRowData.trackColorsList.size() == 0) {
			view.tracks.setVisibility(View.GONE);
		} else {
			view.tracks.setVisibility(View.VISIBLE);
			view.tracks.setColors(scheduleRowData.trackColorsList);
		}

		setSelectionIndicatorClickListener(position, view);
		setCheckedAttribute(position, view);
		setCheckVisibility(position, view);
	}

	private void setClipping(View view) {
		// Guards setClipChildren to API levels where ApiLevel.above(10) holds.
		if (ApiLevel.above(10)) {
			((ViewGroup) view).setClipChildren(false);
		}
	}

	@Override
	public View getHeaderView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = createHeaderView(viewGroup);
		}
		// Each position binds the header text of its own row; the sticky list uses getHeaderId to
		// decide which rows share a header.
		bindHeaderView((HeaderView) view.getTag(), rowData.get(position).headerTextString);
		return view;
	}

	private View createHeaderView(ViewGroup parent) {
		View view = inflater.inflate(R.layout.schedule_header, parent, false);
		new HeaderView(view);
		return view;
	}

	private void bindHeaderView(HeaderView view, String headerString) {
		view.title.setText(headerString);
	}

	@Override
	public long getHeaderId(int position) {
		return rowData.get(position).headerId;
	}

	/**
	 * Get the position in the adapter at which the current time row resides.
	 */
	public int getNowPosition() {
		return nowPositionCalculator.calculate();
	}

	@Override
	public boolean isChecked(int position) {
		return checkedScheduleItemPosition.contains(position);
	}

	@Override
	public int numChecked() {
		return checkedScheduleItemPosition.size();
	}

	@Override
	public void check(int position) {
		checkedScheduleItemPosition.add(position);

		// A row that has an alarm counts toward removal and a row without one counts toward
		// adding.
		if (rowData.get(position).hasAlarm()) {
			scheduleToRemove += 1;
		} else {
			scheduleToAdd += 1;
		}
	}

	@Override
	public void uncheck(int position) {
		// On a Set the int is boxed, so this removes the value and not an index.
		checkedScheduleItemPosition.remove(position);
		if (rowData.get(position).hasAlarm()) {
			scheduleToRemove -= 1;
		} else {
			scheduleToAdd -= 1;
		}
	}

	@Override
	public void clearChecked() {
		checkedScheduleItemPosition.clear();
		scheduleToAdd = 0;
		scheduleToRemove = 0;
	}

	public void setCheckVisibility(int position, ItemView view) {
		EventLimitedData limitedData = rowData.get(position).eventLimitedData;
		view.selectionIndicator.setVisibility(limitedData.getCanRegister() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Refuses rows with allowAdd false, and limited or login-required rows for a logged-out user;
	 * a limited, full event is allowed only when the row is already added, so it can still be
	 * removed.
	 */
	public boolean isCheckItemAllowed(int position) {
		boolean itemIsAllowed = true;
		boolean allowAdd  = rowData.get(position).allowAdd;
		if (!allowAdd) {
			return false;
		}

		EventLimitedData limitedData = rowData.get(position).eventLimitedData;
		boolean isUserLoggedIn = SessionState.getInstance(inflater.getContext()).isUserLoggedIn();

		if ((limitedData.getIsLimited() || limitedData.getIsRequireLogin()) && !isUserLoggedIn) {
			itemIsAllowed = false;
		} else if (limitedData.getIsLimited()) {
			EventStatusViewModel eventStatusViewModel = new EventStatusViewModel(limitedData);
			if (eventStatusViewModel.isEventFull()) {
				itemIsAllowed = rowData.get(position).isAdded;
			}
		}
		return itemIsAllowed;
	}

	/**
	 * Returns an empty string when allowAdd is false or no rule applies, the sign-in text for a
	 * logged-out user on a limited or login-required event, and otherwise the event-full text for
	 * any limited event.
	 */
	public String getItemClickToastMessage(int position) {
		String toastMessage = "";
		boolean allowAdd  = rowData.get(position).allowAdd;
		if (!allowAdd) {
			return toastMessage;
		}
		EventLimitedData limitedData = rowData.get(position).eventLimitedData;
		boolean isUserLoggedIn = SessionState.getInstance(inflater.getContext()).isUserLoggedIn();

		if ((limitedData.getIsLimited() || limitedData.getIsRequireLogin()) && !isUserLoggedIn) {
			toastMessage = inflater.getContext().getString(R.string.SIGN_IN_TO_ADD_SESSION);
		} else if (limitedData.getIsLimited()) {
			toastMessage = inflater.getContext().getString(R.string.EVENT_FULL);
		}
		return toastMessage;
	}

	public boolean getIsItemLimited(int position) {
		EventLimitedData limitedData = rowData.get(position).eventLimitedData;
		return limitedData.getIsLimited();
	}

	private void setCheckedAttribute(int position, ItemView view) {
		if (checkedScheduleItemPosition.contains(position)) {
			// Set on every bind because recycled rows keep the checked state of their previous
			// position.
			view.row.setStateChecked(true);
		} else {
			view.row.setStateChecked(false);
		}
	}

	private void setSelectionIndicatorClickListener(final int position, ItemView view) {
		// A new listener per bind captures this row's position in place of the recycled one.
		view.selectionIndicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The indicator is the view found by this id, so the check matches taps on it.
				if (view.getId() == R.id.myAlertImageClickRegion) {
					listener.onAddToMySchedule(view.getContext(), position);
				}
			}
		});
	}

	public MyScheduleData getCheckedMyScheduleData(){
		// The list follows HashSet iteration order, not row order.
		return new MyScheduleDataImpl(new ArrayList<>(checkedScheduleItemPosition), cursor, rowData, dateTimeZone.toTimeZone());
	}

	public MyScheduleData getMyScheduleDataFrom(int position) {
		// Builds data for a single row, using the same cursor, rows and time zone as the checked
		// set.
		return new MyScheduleDataImpl(Arrays.asList(position), cursor, rowData, dateTimeZone.toTimeZone());
	}

	public void setOnAddToMyScheduleListener(onAddToMyScheduleListener listener) {
		this.listener = listener;
	}

	public static interface onAddToMyScheduleListener {
		public void onAddToMySchedule(Context context, int position);
	}

	private static class ItemView {
		private final TextView eventTitle;
		private final TextView eventStartTime;
		private final TextView eventEndTime;
		private final ScheduleDetailsView detailsView;
		private final TrackColorCircles tracks;
		private final RelativeLayoutWithCheckedState row;
		private final View selectionIndicator;

		private ItemView(View view) {
			eventTitle = (TextView) view.findViewById(R.id.eventTitle);
			eventStartTime = (TextView) view.findViewById(R.id.eventStartTime);
			eventEndTime = (TextView) view.findViewById(R.id.eventEndTime);
			detailsView = new ScheduleDetailsView(view);
			tracks = (TrackColorCircles) view.findViewById(R.id.tracks_view);
			row = (RelativeLayoutWithCheckedState) view.findViewById(R.id.schedule_item_row);
			// The selection indicator is the click region that setCheckVisibility shows only when
			// the event allows registration.
			selectionIndicator = view.findViewById(R.id.myAlertImageClickRegion);
			view.setTag(this);
		}
	}

	private static class HeaderView {
		private final TextView title;

		private HeaderView(View view) {
			title = (TextView) view.findViewById(R.id.sectionDivider);
			view.setTag(this);
		}
	}
}
