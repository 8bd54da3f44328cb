/*
 * Pairs a write and a read that must run in the same order on the parcel: one flag byte, then the
 * string only when the flag is 1.
 */
package com.sydato.android.util;

import android.os.Parcel;

/**
 * Writes nullable strings with a presence flag, so null survives the round trip.
 */
public class ParcelableUtil {

    public static void write(Parcel dest, String value) {
        dest.writeByte((byte) (value == null ? 0 : 1));
        if (value != null) dest.writeString(value);
    }

    public static String readString(Parcel in) {
        return in.readByte() == 0 ? null : in.readString();
    }
}
