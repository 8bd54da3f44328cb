/*
 * Adds nothing to RecyclerView.ViewHolder; it only wraps the given row view in a type of its own.
 */
package com.sydato.android.app.activity.attendees;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds the empty-list row (no attendees or no connections) of the attendee adapters.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
