/*
 * A single-method source that the remote sync wrappers ask before every request.
 */
package com.sydato.android.controller.sync.remote;

/**
 * The AUTHORIZATION header value sync requests carry, or null when nobody is signed in.
 */
public interface GbstProvider {

    String getGbst();

}
