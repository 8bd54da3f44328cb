/*
 * Lets the add-to-My-Schedule step read each chosen row's event id and start date by its position
 * in the list.
 */
package com.sydato.android.model;

import java.util.Date;
import java.util.List;

/**
 * The schedule rows chosen for adding to My Schedule, by list position.
 */
public interface MyScheduleData {

    List<Integer> getPositions();

    long getEventId(Integer position);

    Date getStartDate(int position);
}
