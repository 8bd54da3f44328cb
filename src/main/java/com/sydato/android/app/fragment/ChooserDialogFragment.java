/*
 * Shows a chooser adapter in an alert dialog and forwards the user's choice to a listener. The
 * adapter and listener are held in plain fields set by create and setListener, and only the title
 * is stored in the arguments. launched records that a choice was made, so a later cancel is not
 * reported as well.
 */
package com.sydato.android.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.sydato.android.ui.adapter.ChooserAdapter;

/**
 * Lists the apps of a chooser; a tap reports its position, cancelling reports a cancel.
 */
public class ChooserDialogFragment extends DialogFragment {

    public interface ChooserDialogListener {
        void onLaunchIntent(int position);

        void onCancelLaunch();
    }

    private static final String KEY_TITLE = "title";

    private ChooserAdapter adapter;
    private ChooserDialogListener listener;
    private boolean launched;

    public static ChooserDialogFragment create(String title, ChooserAdapter adapter) {
        ChooserDialogFragment fragment = new ChooserDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        // Set directly on the instance; a fragment rebuilt by the system comes back without it,
        // and onStart handles that case.
        fragment.adapter = adapter;
        return fragment;
    }

    public void setListener(ChooserDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getArguments() == null ? null : getArguments().getString(KEY_TITLE);
        // A missing or empty title leaves the dialog untitled.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (adapter != null) {
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Marks the choice so that onCancel stays silent afterwards.
                    launched = true;
                    if (listener != null) {
                        listener.onLaunchIntent(which);
                    }
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Adapter and listener do not survive re-creation; such a dialog has nothing to offer.
        if (adapter == null || listener == null) {
            dismissAllowingStateLoss();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Choosing an item dismisses the dialog rather than cancelling it; launched still ensures
        // that a choice and a cancel are not both reported.
        if (!launched && listener != null) {
            listener.onCancelLaunch();
        }
    }
}
