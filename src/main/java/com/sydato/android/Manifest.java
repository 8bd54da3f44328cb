/*
 * Exposes one permission name as a compile-time String constant.
 */
package com.sydato.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sydato.apps.GoogleEvents.android.permission.C2D_MESSAGE";
    }
}
