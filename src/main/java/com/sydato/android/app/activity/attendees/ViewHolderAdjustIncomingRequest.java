/*
 * Row holder for the toggle between viewing all and fewer incoming requests. create inflates the
 * row against the parent without attaching it. configure labels the button from the given action
 * and posts that same action as a sticky AdjustIncomingRequestsEvent when the button is tapped.
 */
package com.sydato.android.app.activity.attendees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;

import de.greenrobot.event.EventBus;

public class ViewHolderAdjustIncomingRequest extends RecyclerView.ViewHolder {

    public ViewHolderAdjustIncomingRequest(View itemView) {
        super(itemView);
    }

    public static ViewHolderAdjustIncomingRequest create(ViewGroup parent) {
        return new ViewHolderAdjustIncomingRequest(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adjust_incoming_requests, parent, false));
    }

    public static void configure(RecyclerView.ViewHolder viewHolder,
                                 final AdjustIncomingRequestsEvent.IncomingRequestViewAction viewAction) {
        TextView button = (TextView)viewHolder.itemView.findViewById(R.id.adjustIncomingRequestsButton);
        // VIEW_LESS gives the "view less" label; any other value, null included, gives "view all".
        button.setText(button.getContext().getResources().getString(
                viewAction == AdjustIncomingRequestsEvent.IncomingRequestViewAction.VIEW_LESS ? R.string.VIEW_LESS : R.string.VIEW_ALL
        ));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sticky, so a subscriber that registers later still receives the last action
                // chosen.
                EventBus.getDefault().postSticky(new AdjustIncomingRequestsEvent(viewAction));
            }
        });
    }

}
