/*
 * Retained dialog fragment that tells the user a media download failed and passes Try again or
 * Cancel to an ActionClickListener. show adds it under FRAGMENT_TAG only when no fragment with
 * that tag exists and fragmentAdded is false, which blocks a second show before the first
 * transaction commits. dismiss, onDismiss and a non-retained onDestroyView clear the flag so it
 * can be shown again.
 */
package com.sydato.android.app.activity.tour.media;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;

public class RetryDownloadMediaDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "FRAGMENT_RETRY_DOWNLOAD_MEDIA_DIALOG";
    private Dialog retryDialog;
    /**
     * Set right after show(fm, tag), because isAdded() stays false until that transaction commits.
     */
    private boolean fragmentAdded = false;

    private ActionClickListener actionClickListener;

    public static RetryDownloadMediaDialogFragment newInstance() {
        RetryDownloadMediaDialogFragment frag = new RetryDownloadMediaDialogFragment();

        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    public void setActionClickListener(ActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }

    public void show(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        Fragment prev = fm.findFragmentByTag(FRAGMENT_TAG);
        if (prev == null) {
            try {
                if (!fragmentAdded && !isAdded()) {
                    show(fm, FRAGMENT_TAG);
                    fragmentAdded = true;
                }
            } catch (IllegalStateException ex) {
                // show throws IllegalStateException once the activity has saved its state; the
                // exception is logged, and fragmentAdded stays false.
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        fragmentAdded = false;
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also cleared when the dialog is closed by back or an outside tap.
        fragmentAdded = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Clearing the dismiss message keeps the retained fragment when its dialog is torn
            // down on rotation.
            getDialog().setDismissMessage(null);
        } else {
            fragmentAdded = false;
        }

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        retryDialog = createRetryDialog();
        return retryDialog;
    }

    private Dialog createRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
        builder.setMessage(getString(R.string.TOUR_MEDIA_DOWNLOAD_ERROR));
        // After either listener runs, the AlertDialog closes itself, which reaches onDismiss and
        // clears fragmentAdded.
        builder.setPositiveButton(getString(R.string.TRY_AGAIN), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (actionClickListener != null) {
                    actionClickListener.onPositive();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (actionClickListener != null) {
                    actionClickListener.onNegative();
                }
            }
        });
        return builder.create();
    }

    public interface ActionClickListener {
        void onPositive();
        void onNegative();
    }
}
