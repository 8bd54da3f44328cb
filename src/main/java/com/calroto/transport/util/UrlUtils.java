package com.calroto.transport.util;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlUtils {
    public static URL parse(String str) {
        try {
            return new URL(str);
        } catch (MalformedURLException unused) {
            // Turns the checked exception into an unchecked one, so a bad URL is treated as a
            // programming error.
            throw new IllegalStateException("Bad url " + str);
        }
    }

    public static URL appendPath(URL url, String str) {
        String url2 = url.toString();
        try {
            String str2;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(url2);
            if (url2.endsWith("/")) {
                str2 = "";
            } else {
                str2 = "/";
            }
            stringBuilder.append(str2);
            if (str.startsWith("/")) {
                str = str.substring(1);
            }
            stringBuilder.append(str);
            return new URL(stringBuilder.toString());
        } catch (MalformedURLException unused) {
            throw new IllegalStateException("Bad url " + url + "/" + str);
        }
    }
}
