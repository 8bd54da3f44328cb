/*
 * Wraps the app database's provider account table, so callers can read, add, replace and remove
 * accounts without handling the DAO; each instance opens its own app session when it is built.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.ProviderAccount;
import com.sydato.android.ProviderAccountDao;

import java.util.List;

/**
 * The user's linked provider accounts as stored in the app database.
 */
public class ProviderAccountsPersistence {
    private final ProviderAccountDao dao;

    public ProviderAccountsPersistence(Context context) {
        // A new app session is opened per instance, and every method below goes through this one
        // DAO.
        this.dao = new GuidebookDatabase(context).newAppSession().getProviderAccountDao();
    }

    public List<ProviderAccount> getAccounts() {
        return dao.loadAll();
    }

    public void insert(ProviderAccount account) {
        dao.insert(account);
    }

    public void insertOrReplace(ProviderAccount account) {
        // Unlike insert, this overwrites a stored row that has the same key.
        dao.insertOrReplace(account);
    }

    public void delete(ProviderAccount account) {
        dao.delete(account);
    }

    public void clearProviders() {
        dao.deleteAll();
    }

    /**
     * Replaces every stored account with the given ones.
     */
    public void updateProviders(List<ProviderAccount> accounts) {
        // The delete runs first and outside the insert transaction, so a null or empty list leaves
        // the table empty.
        dao.deleteAll();
        if (accounts != null && !accounts.isEmpty()) {
            dao.insertOrReplaceInTx(accounts);
        }
    }
}
