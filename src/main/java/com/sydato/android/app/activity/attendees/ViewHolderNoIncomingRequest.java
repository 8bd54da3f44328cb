/*
 * Row holder for the no-incoming-requests layout; as a ViewHolderPublicUser it shares the static
 * configure, though its own code binds no user.
 */
package com.sydato.android.app.activity.attendees;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

public class ViewHolderNoIncomingRequest extends ViewHolderPublicUser {

    public ViewHolderNoIncomingRequest(View itemView) {
        super(itemView);
    }

    public static ViewHolderNoIncomingRequest create(ViewGroup parent) {
        return new ViewHolderNoIncomingRequest(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_no_incoming_requests, parent, false));
    }
}
