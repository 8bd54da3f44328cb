/*
 * Row holder that inflates the attendee layout with actions; ViewHolderPublicUser.configure binds
 * it and casts the row root to AttendeeItemView.
 */
package com.sydato.android.app.activity.attendees;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

public class ViewHolderAttendee extends ViewHolderPublicUser {

    public ViewHolderAttendee(View itemView) {
        super(itemView);
    }

    public static ViewHolderAttendee create(ViewGroup parent) {
        return new ViewHolderAttendee(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendee_item_with_actions, parent, false));
    }

}
