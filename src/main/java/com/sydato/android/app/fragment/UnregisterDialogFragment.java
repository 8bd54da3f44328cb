/*
 * Confirmation dialog, built on YesNoDialogFragment, asking whether to unregister from a schedule
 * entry. It supplies the title, the button labels, the layout and a fixed warning message, and
 * carries the schedule to remove for whoever handles the answer.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.MyScheduleData;

public class UnregisterDialogFragment extends YesNoDialogFragment {

    public static final String FRAGMENT_TAG = "UNREGISTER_DIALOG";
    private MyScheduleData scheduleToRemove;

    /**
     * The arguments Bundle is empty, and the schedule is set afterwards through
     * setScheduleToRemove.
     */
    public static UnregisterDialogFragment create() {
        UnregisterDialogFragment dialogFragment = new UnregisterDialogFragment();
        Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override public int getTitle() {
        return R.string.ARE_YOU_SURE;
    }

    @Override public int getPositiveText() {
        return R.string.UNREGISTER;
    }

    @Override public int getNegativeText() {
        return R.string.CANCEL;
    }

    @Override public int getLayout() {
        return R.layout.dialog_yesno_message;
    }

    @Override public void onCreateView(View view) {
        TextView titleView = (TextView) view.findViewById(R.id.headerDialog);
        // The header uses the same string resource that getTitle returns.
        titleView.setText(getTitle());
        TextView bodyView = (TextView) view.findViewById(R.id.messageText);
        bodyView.setText(R.string.LOSE_QUEUE_POSITION);
    }

    /**
     * The schedule is kept only in this field on the instance, not in the arguments Bundle.
     */
    public void setScheduleToRemove(MyScheduleData scheduleToRemove) {
        this.scheduleToRemove = scheduleToRemove;
    }

    public MyScheduleData getScheduleToRemove() {
        return scheduleToRemove;
    }
}
