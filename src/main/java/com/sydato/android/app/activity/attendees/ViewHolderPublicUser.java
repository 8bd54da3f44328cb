/*
 * Holder for an attendee row whose root is an AttendeeItemView; configure binds any holder with
 * such a root.
 */
package com.sydato.android.app.activity.attendees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.model.PublicUser;

public class ViewHolderPublicUser extends RecyclerView.ViewHolder {

    public ViewHolderPublicUser(View itemView) {
        super(itemView);
    }

    public static ViewHolderPublicUser create(ViewGroup parent) {
        return new ViewHolderPublicUser(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendee_item, parent, false));
    }

    /**
     * Null listeners leave whatever listener was set before, so a recycled row keeps its old
     * handlers; the user is always set.
     */
    public static void configure(RecyclerView.ViewHolder viewHolder, AttendeeItemView.ItemActionListener itemActionListener,
                                 View.OnClickListener onClickListener, PublicUser user, boolean shouldShowRowKeyline) {
        if (onClickListener != null) {
            viewHolder.itemView.setOnClickListener(onClickListener);
        }

        if (itemActionListener != null) {
            ((AttendeeItemView)viewHolder.itemView).setItemActionListener(itemActionListener);
        }
        ((AttendeeItemView)viewHolder.itemView).setItem(user);

        // Layouts without a divider child skip the keyline step.
        View keyline = viewHolder.itemView.findViewById(R.id.divider);
        if (keyline != null) {
            keyline.setVisibility(shouldShowRowKeyline ? View.VISIBLE : View.GONE);
        }
    }

}
