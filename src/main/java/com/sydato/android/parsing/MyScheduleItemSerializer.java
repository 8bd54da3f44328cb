/*
 * The no-argument constructor fixes the row class to MyScheduleItem for the shared column
 * serializer.
 */
package com.sydato.android.parsing;

import com.sydato.android.MyScheduleItem;

/**
 * Wire form of a MyScheduleItem row, see SyncableSerializer.
 */
public class MyScheduleItemSerializer extends SyncableSerializer<MyScheduleItem> {
    public MyScheduleItemSerializer() {
        super(MyScheduleItem.class);
    }
}
