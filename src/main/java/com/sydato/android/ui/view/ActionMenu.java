/*
 * Shows a modal popup list of Actions anchored to a view and reports the chosen Action to a
 * Listener. The constructor takes over the anchor's click listener. A click either reports CONNECT
 * straight away, when that is the adapter's only action, or opens the popup. Picking an item in
 * the popup dismisses it and reports that item.
 */
package com.sydato.android.ui.view;

import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;

import com.sydato.android.R;
import com.sydato.android.model.Action;
import com.sydato.android.ui.adapter.ActionAdapter;

import java.util.List;

public class ActionMenu extends ListPopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final ActionAdapter adapter;
    private Listener listener;

    public void setActions(List<Action> actions) {
        adapter.setActions(actions);
    }

    @Override
    public void onClick(View v) {
        // Example: the actions [CONNECT] skip the popup and report CONNECT, while [CONNECT, X] or
        // an empty list open the popup.
        if (isOnlyConnect()) {
            if (listener != null) {
                listener.onActionClicked(Action.CONNECT);
            }
        } else {
            show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            listener.onActionClicked(adapter.getItem(position));
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        public void onActionClicked(Action action);
    }

    public ActionMenu(View anchor) {
        super(anchor.getContext());

        this.adapter = new ActionAdapter(anchor.getContext());

        setModal(true);
        setAnchorView(anchor);
        // This replaces any click listener already set on the anchor view.
        anchor.setOnClickListener(this);

        setBackgroundDrawable(anchor.getResources().getDrawable(R.drawable.popup_background));
        setContentWidth(anchor.getResources().getDimensionPixelSize(R.dimen.action_menu_width));

        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    private boolean isOnlyConnect() {
        return adapter.getCount() == 1 && adapter.getItem(0) == Action.CONNECT;
    }

}
