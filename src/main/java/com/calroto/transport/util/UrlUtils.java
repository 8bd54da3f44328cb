/*
 * Builds URLs and turns MalformedURLException into an unchecked IllegalStateException, so callers
 * need no try block.
 */
package com.calroto.transport.util;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlUtils {
    public static URL parse(String spec) {
        try {
            return new URL(spec);
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Bad url " + spec);
        }
    }

    public static URL appendPath(URL url, String path) {
        String base = url.toString();
        try {
            String separator;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(base);
            if (base.endsWith("/")) {
                separator = "";
            } else {
                separator = "/";
            }
            stringBuilder.append(separator);
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            stringBuilder.append(path);
            return new URL(stringBuilder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Bad url " + url + "/" + path);
        }
    }
}
