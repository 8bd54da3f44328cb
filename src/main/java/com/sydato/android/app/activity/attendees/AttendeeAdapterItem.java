/*
 * Wraps one object of any type with an integer view type so a mixed attendee list can tell its
 * rows apart and sort them. Items order by view type alone, so banners and request rows (low
 * constants) come before attendee, connection and search rows (higher constants).
 */
package com.sydato.android.app.activity.attendees;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AttendeeAdapterItem<T> implements Comparable<AttendeeAdapterItem> {
    public static final int ALERT_BANNER = 0;
    public static final int NO_INCOMING_REQUESTS = 1;
    public static final int INCOMING_REQUEST = 2;
    public static final int ADJUST_INCOMING_REQUEST_VIEW_ALL = 3;
    public static final int ADJUST_INCOMING_REQUEST_VIEW_LESS = 4;
    public static final int PUBLIC_USER = 5;

    /**
     * Source-only marker for the view type constants; it is not kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {}

    public static final int ATTENDEE = 6;
    public static final int CONNECTION = 7;
    public static final int SEARCH_RESULT_ATTENDEES = 8;
    public static final int SEARCH_RESULT_COMPANIES = 9;
    public static final int SEARCH_RESULT_TITLES = 10;
    public static final int EMPTY = 11;

    public static final int EMPTY_SEARCH = 12;

    T mObject;
    int mViewType;

    public AttendeeAdapterItem(T object, int viewType) {
        mObject = object;
        mViewType = viewType;
    }

    public T getObject() {
        return mObject;
    }

    public @ViewType int getViewType() {
        return mViewType;
    }

    @Override
    public int compareTo(AttendeeAdapterItem other) {
        // The result is the difference of the two view types. For example, ALERT_BANNER (0)
        // against ATTENDEE (6) gives -6, so the banner sorts first. A null other returns -1, which
        // puts this item ahead of it. The constants are small, so the subtraction cannot overflow.
        return this == null ? 1 :
                other == null ? -1 :
                        this.getViewType() - other.getViewType();
    }
}
