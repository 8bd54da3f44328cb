/*
 * Form for changing the account password. The new password must meet a strength pattern and equal
 * the confirmation field, and each failure shows its own toast and stops there. On success it
 * queues a credentials-change request for the "guidebook" account with the current password, the
 * account's uuid and the new password. Progress is reflected through the base class observer.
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
import com.sydato.android.util.ToastUtil;
import com.rey.material.widget.EditText;

public class ChangePasswordFragmentView extends ChangeGuidebookCredentialsFragmentView implements SmartObserver<Boolean> {

    private EditText newPassword;
    private EditText password;
    private EditText confirmPassword;

    public ChangePasswordFragmentView(Activity activity, View parent) {
        super(activity, parent);
        this.password = (EditText) parent.findViewById(R.id.password);
        this.newPassword = (EditText) parent.findViewById(R.id.newPassword);
        this.confirmPassword = (EditText) parent.findViewById(R.id.confirmPassword);
    }

    @Override
    protected void onSave() {
        // gbAccount is dereferenced for its uuid, so a missing "guidebook" account fails here.
        if (validatePassword()) {
            String passwordString = password.getText().toString();
            String newPasswordString = newPassword.getText().toString();
            ProviderAccount gbAccount = getGuidebookAccount();

            ChangeGuidebookCredentialsRequest request = new ChangeGuidebookCredentialsRequest(activity, gbAccount, passwordString, gbAccount.getUuid(), newPasswordString);
            request.addObserver(this);
            RequestQueue.getInstance().queue(request);
        }
    }

    /**
     * The strength rule is checked before the confirmation match, so a weak password reports
     * INVALID_PASSWORD even when the two fields differ.
     */
    private boolean validatePassword() {
        String newPasswordString = newPassword.getText().toString();
        String confirmPasswordString = confirmPassword.getText().toString();

        // Requires at least 8 characters, no whitespace anywhere, at least one letter, and at
        // least one character that is neither a letter nor whitespace (a digit or symbol).
        // Example: "password1" passes, "password" fails for lack of a non-letter, and "pass 1234"
        // fails on the space.
        if (!TextUtils.isEmpty(newPasswordString) && newPasswordString.matches("^(?=.*[^a-zA-Z\\s])(?=.*[a-zA-Z])(?!.*\\s).{8,}$")) {
            if(!newPasswordString.equals(confirmPasswordString)) {
                ToastUtil.showToastCenter(context, R.string.PLEASE_CONFIRM_PASSWORD);
                return false;
            }
        } else {
            ToastUtil.showToastCenter(context, R.string.INVALID_PASSWORD);
            return false;
        }

        return true;
    }
}
