/*
 * Connects a sign-in form found inside parent: an email field with address autocompletion, a
 * password field and an action label. Tapping the label reads the current text of both fields and
 * passes it to the registered listener.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.AccountUtil;
import com.rey.material.widget.EditText;

public class GuidebookProviderView {
    private final TextView providerAction;
    private final EditText emailField;
    private final EditText passwordField;
    /**
     * Optional. Taps are ignored while it is null, and because it is read at click time it can be
     * set or replaced at any moment.
     */
    private GBPVListener listener;

    public GuidebookProviderView(final Context context, final ViewGroup parent) {
        providerAction = (TextView) parent.findViewById(R.id.providerAction);
        emailField = (EditText) parent.findViewById(R.id.email_field);

        AccountUtil.attachEmailAutoCompleter(emailField);

        passwordField = (EditText) parent.findViewById(R.id.password_field);

        setUpListeners();
    }

    public void setListener(GBPVListener listener) {
        this.listener = listener;
    }

    private void setUpListeners() {
        providerAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                if (listener != null) {
                    listener.onProviderActionClick(email, password);
                }
            }
        });
    }

    public String getEmail() {
        return emailField.getText().toString();
    }

    /**
     * Receives the raw field text, possibly empty, with no validation done here.
     */
    public interface GBPVListener {
        void onProviderActionClick(String email, String password);
    }
}
