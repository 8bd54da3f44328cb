/*
 * Builds an AlertDialog whose body, title, button labels and layout come from a subclass through
 * the abstract getters and onCreateView. onCreateDialog inflates and binds the body first, then
 * resolves the title, then sets up the button handlers. Once the dialog is shown, each button's
 * own click listener is replaced, so a click runs the handler without the automatic dismiss. The
 * listener fields are read at click, cancel and dismiss time, so a listener set after creation
 * still takes effect.
 */
package com.sydato.android.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;

/**
 * Dialog with a custom body and two buttons. The buttons report to the YesNoListener, which
 * decides when to dismiss; cancelling counts as the negative answer.
 */
public abstract class YesNoDialogFragment extends DialogFragment {

    public interface YesNoListener {
        void onPositive();

        void onNegative();
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Read on each click and on cancel. While it is null, a button click just dismisses and a
     * cancel reports nothing.
     */
    private YesNoListener listener;
    /**
     * Told after every dismissal, whether it came from a button handler, a cancel or the caller.
     */
    private DismissListener dismissListener;

    /**
     * String resource id of the title. Returning 0 skips getString, so the title stays null unless
     * getTitleString supplies one.
     */
    public abstract int getTitle();

    /**
     * A title built at run time; when null, the getTitle resource is used.
     */
    public String getTitleString() {
        return null;
    }

    public abstract int getPositiveText();

    public abstract int getNegativeText();

    public abstract int getLayout();

    /**
     * Binds the body inflated from getLayout.
     */
    public abstract void onCreateView(View view);

    public void setListener(YesNoListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog hosts the view. onCreateView runs
        // before the header lookup, so the title set below overwrites any header text the subclass
        // binds.
        View view = LayoutInflater.from(getActivity()).inflate(getLayout(), null);
        onCreateView(view);

        // Order of choice: getTitleString, else the getTitle resource when nonzero, else null.
        // Example: getTitleString returns null and getTitle returns 0, so the dialog shows no
        // title text.
        String title = getTitleString();
        if (title == null && getTitle() != 0) {
            title = getString(getTitle());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
        // A layout with its own header shows the title there instead of in the dialog's title bar.
        TextView header = (TextView) view.findViewById(R.id.headerDialog);
        if (header != null) {
            header.setText(title);
        } else {
            builder.setTitle(title);
        }

        final DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a listener set, the listener must call dismiss itself; otherwise the dialog
                // stays open.
                if (listener != null) {
                    listener.onPositive();
                } else {
                    dismiss();
                }
            }
        };
        final DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onNegative();
                } else {
                    dismiss();
                }
            }
        };
        // The builder-level handlers apply only until onShow replaces the buttons' click
        // listeners. Both paths call the same two handler objects.
        builder.setPositiveButton(getPositiveText(), positiveClick);
        builder.setNegativeButton(getNegativeText(), negativeClick);
        final AlertDialog alertDialog = builder.create();
        // Button clicks go straight to the handlers so the dialog is not dismissed automatically.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The replacement happens in onShow because getButton returns the buttons only
                // once the dialog has been set up for showing.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveClick.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeClick.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
        });
        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or outside touch counts as a negative answer. Cancelling also dismisses the
        // dialog, so onDismiss follows.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onNegative();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
