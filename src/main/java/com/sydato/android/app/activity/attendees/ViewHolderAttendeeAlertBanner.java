/*
 * Row holder for the attendee alert banner: create inflates the banner using the parent's layout
 * params without attaching it, and the holder binds nothing itself.
 */
package com.sydato.android.app.activity.attendees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

public class ViewHolderAttendeeAlertBanner extends RecyclerView.ViewHolder {

    public ViewHolderAttendeeAlertBanner(View itemView) {
        super(itemView);
    }

    public static ViewHolderAttendeeAlertBanner create(ViewGroup parent) {
        return new ViewHolderAttendeeAlertBanner(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendee_alert_banner, parent, false));
    }

}
