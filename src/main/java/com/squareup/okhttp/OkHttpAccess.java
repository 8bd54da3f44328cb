/*
 * Forwards one header line to Headers.Builder.addLenient, calling it from inside the okhttp
 * package.
 */
package com.squareup.okhttp;

public class OkHttpAccess {
    public static void addLenient(Headers.Builder varyHeadersBuilder, String str) {
        varyHeadersBuilder.addLenient(str);
    }
}
