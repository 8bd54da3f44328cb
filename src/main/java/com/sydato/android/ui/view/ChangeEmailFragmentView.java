/*
 * Form for changing the account email. The new address is first checked against a pattern, and a
 * bad one produces a toast and no request. A valid one queues a credentials-change request for the
 * account whose provider is "guidebook", together with the entered password. This view observes
 * the request, so the base class toggles the spinner and the save button while it runs.
 */
package com.sydato.android.ui.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.ChangeGuidebookCredentialsRequest;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ToastUtil;
import com.rey.material.widget.EditText;

public class ChangeEmailFragmentView extends ChangeGuidebookCredentialsFragmentView implements SmartObserver<Boolean> {

    private EditText newEmail;
    private EditText password;

    public ChangeEmailFragmentView(Activity activity, View parent) {
        super(activity, parent);
        this.newEmail = (EditText) parent.findViewById(R.id.newEmail);
        this.password = (EditText) parent.findViewById(R.id.password);

        // Attaches address suggestions to the new-email field.
        AccountUtil.attachEmailAutoCompleter(newEmail);
    }

    @Override
    protected void onSave() {
        if (isValidEmail()) {
            String newEmailString = newEmail.getText().toString();
            String passwordString = password.getText().toString();
            ProviderAccount gbAccount = getGuidebookAccount();

            // The new email goes in the fourth argument and null in the last, while the password
            // form puts the account uuid and the new password in those slots.
            ChangeGuidebookCredentialsRequest request = new ChangeGuidebookCredentialsRequest(activity, gbAccount, passwordString, newEmailString, null);
            request.addObserver(this);
            RequestQueue.getInstance().queue(request);
        }
    }

    private boolean isValidEmail() {
        String newEmailString = newEmail.getText().toString();

        if (!TextUtils.isEmpty(newEmailString) && newEmailString.matches("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
            return true;
        }

        ToastUtil.showToastCenter(context, R.string.BAD_EMAIL_FORMAT);
        return false;
    }
}
