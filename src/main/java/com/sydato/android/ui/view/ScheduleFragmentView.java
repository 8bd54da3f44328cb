/*
 * Binds a schedule list and a progress indicator to a ScheduleFragment. It swaps between the two
 * while data loads and scrolls to the current time once the list appears. Taps, long presses and
 * the adapter's add-to-my-schedule action are checked against the adapter's rules: a rejected row
 * gets a toast, and an accepted one goes to the fragment. Removing a limited item that is already
 * in My Schedule first goes through a reused confirmation dialog, and the dialog's yes and no
 * answers come back to this object.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.sydato.android.R;
import com.sydato.android.app.fragment.ScheduleFragment;
import com.sydato.android.app.fragment.UnregisterDialogFragment;
import com.sydato.android.app.fragment.YesNoDialogFragment;
import com.sydato.android.controller.Now;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.ui.adapter.ScheduleCursorAdapter;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.LocalDate;

public class ScheduleFragmentView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ScheduleCursorAdapter.onAddToMyScheduleListener, YesNoDialogFragment.YesNoListener {

    private final StickyListHeadersListView listView;
    private final View progress;

    private ScheduleCursorAdapter adapter;
    private Toast toast;
    private UnregisterDialogFragment dialog;

    private ScheduleFragment fragment;

    /**
     * Scrolls only when the adapter reports a position above zero, so a now-row at position 0
     * neither scrolls nor tells Now that the time was shown.
     */
    public void showNowTime() {
        if (adapter != null) {
            int nowPosition = adapter.getNowPosition();
            if (nowPosition > 0) {
                listView.setSelection(nowPosition);
                Now.onNowTimeShown();
            }
        }
    }

    /**
     * Progress and list are never visible together; when loading ends and Now reports the now-time
     * is still pending for this date, the list jumps to it.
     */
    public void showLoading(boolean show, LocalDate date) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
        if (!show && Now.isNowTimePending(date)) {
            showNowTime();
        }
    }

    public ScheduleFragmentView(View view, ScheduleFragment fragment) {
        this.listView = (StickyListHeadersListView) view.findViewById(R.id.list);
        this.progress = view.findViewById(R.id.progress);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        this.fragment = fragment;

        // When the fragment already holds an adapter it is bound at once; otherwise the spinner
        // shows until setAdapter is called.
        if(fragment.getAdapter() == null) {
            showLoading(true, null);
        } else {
            setAdapter(fragment.getAdapter(), fragment.getDate());
        }
    }

    /**
     * Shows the list, and may scroll to the current time, before registering this object as the
     * adapter's add-to-schedule listener.
     */
    public void setAdapter(ScheduleCursorAdapter adapter, LocalDate date) {
        listView.setAdapter(adapter);
        this.adapter = adapter;

        showLoading(false, date);
        this.adapter.setOnAddToMyScheduleListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // In action mode, a row the adapter disallows gets a toast instead of being toggled.
        if (fragment.isActionModeShown() && !adapter.isCheckItemAllowed(position)) {
            showToastHelper(view.getContext(), position);
        } else {
            fragment.actionModeAwareClickLogic(position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean isHanldeLongClick;
        // Starts action mode only when none is active and the row is both addable and allowed;
        // every other long press shows the toast and returns true, so the press is consumed.
        if (fragment.getActionMode() == null && adapter.getItem(position).getAddToSchedule() && adapter.isCheckItemAllowed(position)) {
            isHanldeLongClick = fragment.checkItemThenStartActionMode(position);
        } else {
            showToastHelper(view.getContext(), position);
            isHanldeLongClick = true;
        }

        return isHanldeLongClick;
    }

    private void showToastHelper(Context context, int position) {

        // Skips making a new toast while the previous one is on screen, so rapid taps do not queue
        // repeated messages; an empty message still replaces the stored toast but is not shown.
        boolean isPresentingToast = toast != null && toast.getView().isShown();

        if (!isPresentingToast) {
            String msg = adapter.getItemClickToastMessage(position);
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            if (!TextUtils.isEmpty(msg)) {
                toast.show();
            }
        }
    }


    @Override
    public void onAddToMySchedule(Context context, int position) {
        if (!adapter.isCheckItemAllowed(position)) {
            showToastHelper(context, position);
        } else {
            boolean isAdded = ScheduleUtil.isAddedToMySchedule(context, adapter.getItemId(position));
            boolean isLimited = adapter.getIsItemLimited(position);
            // Three outcomes: an added, limited item asks for confirmation first, an added,
            // unlimited item is removed at once, and anything else is added.
            if (isAdded && isLimited) {
                showConfirmation(adapter.getMyScheduleDataFrom(position));
            } else if (isAdded) {
                fragment.removeSchedule(context, adapter.getMyScheduleDataFrom(position));
            } else {
                fragment.addToSchedule(adapter.getMyScheduleDataFrom(position));
            }
        }
    }

    @Override
    public void onPositive() {
        if (dialog != null) {
            MyScheduleData data = dialog.getScheduleToRemove();
            // Uses the dialog's own activity as context and skips removal if the dialog has no
            // activity; the dialog is dismissed either way.
            if (data != null && dialog.getActivity() != null) {
                fragment.removeSchedule(dialog.getActivity(), dialog.getScheduleToRemove());
            }
            dialog.dismiss();
        }
    }

    @Override
    public void onNegative() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showConfirmation(MyScheduleData data) {
        // The dialog is created once, retained across configuration changes and keeps this object
        // as its listener; each call only swaps in the item to remove.
        if (dialog == null) {
            dialog = UnregisterDialogFragment.create();
            dialog.setRetainInstance(true);
            dialog.setListener(this);
        }

        dialog.setScheduleToRemove(data);

        // Without an attached activity there is no fragment manager, so the dialog is not shown,
        // though it still holds the new item.
        if (fragment.getActivity() != null) {
            dialog.show(fragment.getActivity().getSupportFragmentManager(), "UNREGISTER_DIALOG");
        }
    }

}
