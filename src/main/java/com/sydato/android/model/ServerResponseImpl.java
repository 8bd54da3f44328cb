package com.sydato.android.model;

/**
 * Base of the account API's success bodies. Plain calls (logout, reset password, ...) read
 * nothing from it; subclasses add their "data".
 */
public class ServerResponseImpl {
}
