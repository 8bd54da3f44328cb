/*
 * Base for credential-change forms. The save button calls the subclass's onSave, which is expected
 * to validate input and queue a request. As an observer of Boolean updates, the class shows the
 * progress bar and disables save on true, and reverses both on false. getGuidebookAccount finds
 * the account to change in the current user's account state.
 */
package com.sydato.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.CurrentUserAccountsState;

import java.util.List;

public abstract class ChangeGuidebookCredentialsFragmentView implements SmartObserver<Boolean> {

    protected Context context;
    protected Activity activity;

    protected Button saveButton;
    protected ProgressBar loading;

    public ChangeGuidebookCredentialsFragmentView(Activity activity, View parent) {
        // The application context is kept for toasts and account lookups, while the activity
        // itself is kept for building requests.
        this.context = activity.getApplicationContext();
        this.activity = activity;

        saveButton = (Button) parent.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(buttonListener);

        loading = (ProgressBar) parent.findViewById(R.id.loading);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it to the save button.
     */
    private final View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onSave();
        }
    };

    protected abstract void onSave();

    /**
     * True means a request is in progress. The Boolean is unboxed, so a null update would throw.
     */
    @Override
    public void update(Boolean data) {
        if (data) {
            loading.setVisibility(View.VISIBLE);
            saveButton.setEnabled(false);
        } else {
            loading.setVisibility(View.GONE);
            saveButton.setEnabled(true);
        }
    }

    /**
     * Returns the first account whose provider is exactly "guidebook", or null when there is none.
     * The state's data is cast unchecked to a list of accounts and iterated directly.
     */
    protected ProviderAccount getGuidebookAccount() {
        CurrentUserAccountsState accountsState = CurrentUserAccountsState.getInstance(context);
        List<ProviderAccount> accounts = (List<ProviderAccount>) accountsState.getData();

        for (ProviderAccount account : accounts) {
            if ("guidebook".equals(account.getProvider())) {
                return account;
            }
        }

        return null;
    }
}
