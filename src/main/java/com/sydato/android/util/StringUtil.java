package com.sydato.android.util;

import android.text.TextUtils;

public class StringUtil {

    // Compares two nullable strings; null sorts before any non-null string.
    public static int nullSafeCompare(final String s1, final String s2) {
        // Covers equal strings and both null; the next line never decides anything.
        if (TextUtils.equals(s1, s2)) return 0;
        if (s1 == null && s2 == null) return 0;
        if (s1 == null) return -1;
        if (s2 == null) return 1;
        return s1.compareTo(s2);
    }
}
