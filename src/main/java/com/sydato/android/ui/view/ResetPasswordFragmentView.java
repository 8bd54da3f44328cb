/*
 * Binds the reset-password screen. It prefills the email field, attaches email autocompletion, and
 * forwards reset and close taps to a Listener, which may be null. showLoading toggles the spinner
 * and disables the reset button while a request runs.
 */
package com.sydato.android.ui.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.sydato.android.R;
import com.sydato.android.util.AccountUtil;
import com.rey.material.widget.EditText;

public class ResetPasswordFragmentView {

    private EditText emailField;

    private Button resetButton;

    private Listener listener;

    private View close;

    private View loading;

    public ResetPasswordFragmentView(View view, Listener listener, String email) {

        emailField = (EditText) view.findViewById(R.id.email_field);
        resetButton = (Button) view.findViewById(R.id.resetButton);

        close = view.findViewById(R.id.close);
        loading = view.findViewById(R.id.loading);

        this.listener = listener;

        // Prefills only for a non-empty email, so a null or blank value leaves the field's own
        // content in place.
        if (!TextUtils.isEmpty(email)) {
            emailField.setText(email);
        }

        AccountUtil.attachEmailAutoCompleter(emailField);

        setButtonClickListener();
        setCloseClickListener();
    }

    public void showLoading(boolean showLoading) {
        loading.setVisibility(showLoading ?  View.VISIBLE : View.GONE);
        // Disabling the button while loading stops the user from sending the reset request again.
        resetButton.setEnabled(!showLoading);
    }

    private void setButtonClickListener() {

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Passes the field's current text as typed, with no trimming or checking here.
                    listener.onResetClick(emailField.getText().toString());
                }
            }
        });
    }

    private void setCloseClickListener() {

        // The close view is optional in the layout; without it, no cancel callback is wired.
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onResetCancel();
                    }
                }
            });
        }
    }

    public interface Listener {
        void onResetClick(String email);
        void onResetCancel();
    }
}
