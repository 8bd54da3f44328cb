/*
 * Process-wide observable holding the signed-in user's linked accounts, created on first
 * getInstance call with the stored accounts as initial data. Every change goes to storage first
 * and then to the observable, so the stored and in-memory lists stay in step.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.ProviderAccount;
import com.sydato.android.model.SmartObservable;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts (Guidebook, social networks) linked to the signed-in user, loaded from and written
 * through to the stored provider accounts.
 */
public class CurrentUserAccountsState extends SmartObservable<List<ProviderAccount>> {
    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process.
     */
    private static CurrentUserAccountsState instance;

    private final ProviderAccountsPersistence persistence;

    public static synchronized CurrentUserAccountsState getInstance(Context context) {
        if (instance == null) {
            instance = new CurrentUserAccountsState(context);
        }
        return instance;
    }

    private CurrentUserAccountsState(Context context) {
        // The application context is preferred so the long-lived instance does not keep the passed
        // context; the passed one is used when that is null.
        this.persistence = new ProviderAccountsPersistence(context.getApplicationContext() == null ? context : context.getApplicationContext());
        // Calls the parent setData so the loaded accounts are not written straight back to storage
        // by the override.
        super.setData(persistence.getAccounts());
    }

    /**
     * Null is stored as no accounts, so readers always get a list.
     */
    @Override
    public void setData(List<ProviderAccount> accounts) {
        List<ProviderAccount> list = accounts == null ? new ArrayList<ProviderAccount>() : accounts;
        // Storage is written before the in-memory value changes, so if updateProviders throws, the
        // observed data stays as it was.
        persistence.updateProviders(list);
        super.setData(list);
    }

    @Override
    public void clearData() {
        persistence.clearProviders();
        // Leaves an empty list rather than null, the same as setData(null).
        super.setData(new ArrayList<ProviderAccount>());
    }
}
