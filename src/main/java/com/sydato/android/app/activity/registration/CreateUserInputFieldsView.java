/*
 * Holds two alternative field groups: a full one with email, password and names, and a basic one
 * with only names. Only one group is shown at a time, chosen by the sign-in provider. Every getter
 * and setter routes to whichever group is visible, judged by the full group's visibility, so
 * showInputFields decides which fields are read and written. The child views are bound in
 * onFinishInflate, so no accessor may run before inflation finishes.
 */
package com.sydato.android.app.activity.registration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.GuidebookCredentials;
import com.sydato.android.ui.view.Provider;
import com.rey.material.widget.EditText;

public class CreateUserInputFieldsView extends FrameLayout {

    private View full;
    private EditText emailView;
    private EditText passwordView;
    private EditText firstNameFullView;
    private EditText lastNameFullView;

    private View basic;
    private EditText firstNameBasicView;
    private EditText lastNameBasicView;

    public CreateUserInputFieldsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null provider or "guidebook" shows the full group with email and password. Any other
     * provider name shows the basic group.
     */
    public void showInputFields(Provider provider) {
        if (provider == null || "guidebook".equals(provider.getProvider())) {
            full.setVisibility(VISIBLE);
            basic.setVisibility(GONE);
        } else {
            basic.setVisibility(VISIBLE);
            full.setVisibility(GONE);
        }
    }

    public String getFirstName() {
        return this.getCurrentView().getId() == R.id.input_fields_full ? firstNameFullView.getText().toString() : firstNameBasicView.getText().toString();
    }

    public String getLastName() {
        return this.getCurrentView().getId() == R.id.input_fields_full ? lastNameFullView.getText().toString() : lastNameBasicView.getText().toString();
    }

    public void setFirstName(String firstName) {
        if (this.getCurrentView().getId() == R.id.input_fields_full) {
            firstNameFullView.setText(firstName);
        } else {
            firstNameBasicView.setText(firstName);
        }
    }

    public void setLastName(String lastName) {
        if (this.getCurrentView().getId() == R.id.input_fields_full) {
            lastNameFullView.setText(lastName);
        } else {
            lastNameBasicView.setText(lastName);
        }
    }

    /**
     * Only GuidebookCredentials fill the email and password fields; null or other credential types
     * are ignored. Focus then moves to the first-name field so the user continues with the names.
     */
    public void setCredentials(Credentials credentials) {
        if (credentials != null && credentials instanceof GuidebookCredentials) {
            GuidebookCredentials gbc = (GuidebookCredentials) credentials;

            emailView.setText(gbc.getEmail());
            passwordView.setText(gbc.getPassword());

            firstNameFullView.requestFocus();
        }
    }

    /**
     * Returns null while the basic group is visible. The presenter takes null to mean no
     * credentials and submits through the names-only path.
     */
    public Credentials getInputCredentials() {
        return this.getCurrentView().getId() == R.id.input_fields_full ? new GuidebookCredentials(emailView.getText().toString(), passwordView.getText().toString()) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindView();
    }

    /**
     * Requires the inflated layout to contain both groups with all these ids, since each group's
     * children are looked up inside that group.
     */
    private void bindView() {
        full = findViewById(R.id.input_fields_full);
        firstNameFullView = (EditText)full.findViewById(R.id.first_name_full);
        lastNameFullView = (EditText)full.findViewById(R.id.last_name_full);
        emailView = (EditText)full.findViewById(R.id.profile_email_field);
        passwordView = (EditText)full.findViewById(R.id.profile_password_field);

        basic = findViewById(R.id.input_fields_basic);
        firstNameBasicView = (EditText)basic.findViewById(R.id.first_name);
        lastNameBasicView = (EditText)basic.findViewById(R.id.last_name);
    }

    /**
     * The basic group counts as current whenever the full group is not VISIBLE, including
     * INVISIBLE. Before showInputFields runs, the result follows the layout's initial visibility.
     */
    private View getCurrentView() {
        return full.getVisibility() == VISIBLE ? full : basic;
    }

}
