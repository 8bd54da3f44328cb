/*
 * Backs a menu list with its own copy of the given actions. Each row is a single text line from
 * the platform's one-line list layout, labelled by mapping its Action to a string resource.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an action menu, one label per action.
 */
public class ActionAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * The adapter keeps its own list, so later changes to the caller's list show only after
     * setActions is called again.
     */
    private final List<Action> actions = new ArrayList<>();

    public ActionAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null list empties the menu, and notifyDataSetChanged makes the attached list redraw.
     */
    public void setActions(List<Action> actions) {
        this.actions.clear();
        if (actions != null) {
            this.actions.addAll(actions);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Action getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow its action across setActions calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the root of simple_list_item_1 is a TextView and the recycled
        // views come from this same layout.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getLabel(getItem(position)));
        return view;
    }

    /**
     * Returns a string resource id, which TextView.setText(int) resolves to the label text.
     */
    private static int getLabel(Action action) {
        switch (action) {
            case ACCEPT:
                return R.string.ACTION_ACCEPT;
            case REJECT:
                return R.string.ACTION_REJECT;
            case CANCEL:
                return R.string.ACTION_CANCEL_REQUEST;
            case MESSAGE:
                return R.string.ACTION_MESSAGE;
            // CONNECT and any other value without its own case share the connect label.
            case CONNECT:
            default:
                return R.string.ACTION_CONNECT;
        }
    }
}
