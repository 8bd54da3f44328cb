/*
 * Response body of the link and unlink calls. getData returns null when the body carried no data.
 */
package com.sydato.android.model;

import com.sydato.android.ProviderAccount;

/**
 * Answer to linking or unlinking a provider account: the account in "data".
 */
public class LinkAccountResponse extends ServerResponseImpl {
    private ProviderAccount data;

    public ProviderAccount getData() {
        return data;
    }
}
