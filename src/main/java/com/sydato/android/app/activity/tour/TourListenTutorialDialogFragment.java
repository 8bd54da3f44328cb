/*
 * Shows a frameless tutorial dialog with a single button that dismisses it. The dialog is retained
 * across configuration changes and sized to the screen width minus 100 dp. show(Activity) adds it
 * under a fixed tag only when no fragment with that tag exists and the fragmentAdded flag is
 * clear, which guards against duplicate adds. dismiss, onDismiss and onDestroyView clear the flag
 * again.
 */
package com.sydato.android.app.activity.tour;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.util.DisplayUtil;
import com.rey.material.widget.Button;

public class TourListenTutorialDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "FRAGMENT_TOUR_LISTEN_TUTORIAL_DIALOG";
    /**
     * Set once show succeeds. It covers the gap before the asynchronous commit makes the fragment
     * findable by tag or marks it as added.
     */
    private boolean fragmentAdded = false;

    public static TourListenTutorialDialogFragment newInstance() {
        TourListenTutorialDialogFragment frag = new TourListenTutorialDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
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
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.tour_listen_tutorial_dialog);
        // The instance survives rotation, which is why onDestroyView has to handle the retained
        // dialog.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        // Sizing runs in onResume, after the dialog window exists, and again after each rotation
        // as the display width changes.
        super.onResume();
        setDialogWidth();
    }

    @Override
    public void onDestroyView() {
        // For a retained dialog, clearing the dismiss message stops the view teardown during a
        // configuration change from dismissing it. In any other case the flag is reset.
        if ((getDialog()!= null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        } else {
            fragmentAdded = false;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_tour_listen_tutorial_dialog, container, false);
        bindView(view);
        return view;
    }

    private void setDialogWidth() {
        if (getActivity() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int displayWidth = displayMetrics.widthPixels;
            // For example, a display 1080 px wide where dpToPx gives 300 px for 100 dp yields a
            // 780 px dialog.
            int width = displayWidth - DisplayUtil.dpToPx(getActivity(), 100);
            if (getDialog() != null) {
                getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private void bindView(View contentView) {
        Button actionButton = (Button) contentView.findViewById(R.id.primaryAction);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
