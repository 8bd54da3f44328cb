/*
 * Response body of the credential-change call. getData is null when the answer carried no account.
 */
package com.sydato.android.model;

import com.sydato.android.ProviderAccount;

/**
 * Answer to changing the guidebook account's credentials: the updated account in "data", or no
 * data.
 */
public class ProviderAccountObjectResponse extends ServerResponseImpl {
    private ProviderAccount data;

    public ProviderAccount getData() {
        return data;
    }
}
