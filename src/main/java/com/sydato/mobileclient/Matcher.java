/*
 * Tests whether a WriteRequest meets a condition chosen by the caller.
 */
package com.sydato.mobileclient;

public interface Matcher {
    boolean matches(WriteRequest request);
}
