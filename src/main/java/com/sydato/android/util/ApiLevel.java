/*
 * Holds the running device's SDK level, read once from Build.VERSION.SDK_INT when the class loads,
 * together with named SDK levels to compare against. For example, aboveEq(LOLLIPOP) is true on
 * level 21 and later, and below(MARSHMALLOW) is true up to level 22.
 */
package com.sydato.android.util;

import android.os.Build;

public class ApiLevel {

    public static final int ECLAIR_MR1 = 7;
    public static final int FROYO = 8;
    public static final int GINGER = 9;
    public static final int GINGER_MR1 = 10;
    public static final int HONEY = 11;
    public static final int ICECREAM = 14;
    public static final int ECLAIR = 5;
    public static final int JELLY = 16;
    public static final int JELLY_MR1 = 17;
    public static final int JELLY_MR2 = 18;
    public static final int LOLLIPOP = 21;
    public static final int LOLLIPOP_MR1 = 22;
    public static final int MARSHMALLOW = 23;

    public static final int API_LVL = Build.VERSION.SDK_INT;

    public static boolean below(int level) { return API_LVL < level; }
    public static boolean belowEq(int level) { return API_LVL <= level; }
    public static boolean above(int level) { return  API_LVL > level; }
    public static boolean aboveEq(int level) { return API_LVL >= level; }
    public static boolean eq(int level) { return API_LVL == level; }

}
