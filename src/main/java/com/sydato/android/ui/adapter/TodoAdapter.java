/*
 * Shows to-do items in a list, each row with a title and a completion toggle. When an item has an
 * attachment, the row also shows a reference line and a disclosure arrow, and tapping the row
 * opens the attachment. getView reuses or builds a row, then bindView fills it and attaches a
 * fresh TaskClickListener holding that row and the item it shows. The adapter keeps the list it is
 * given rather than a copy, so clearCompleted removes entries from the caller's list too, and
 * refresh swaps in a new list.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.persistence.TodoItemWrapper;
import com.sydato.android.util.TodoUtil;

import java.util.ArrayList;
import java.util.List;

public class TodoAdapter extends BaseAdapter {

    private Context context;
    private List<TodoItemWrapper> items;

    public TodoAdapter(List<TodoItemWrapper> items, Context context) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertedView, ViewGroup viewGroup) {
        View view = checkAndGetView(convertedView);
        TodoItemWrapper todoItemWrapper = getItem(position);
        bindView(view, todoItemWrapper);
        return view;
    }

    public View checkAndGetView(View view) {
        if (view == null) {
            view = newView();
        } else {
            if ( !(view.getTag() instanceof TodoRowView)) {
                new TodoRowView(view);
            }
        }
        return view;
    }

    public View newView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Because no parent is passed, the layout_ attributes on the XML root are not applied.
        View v = inflater.inflate(R.layout.todorow, null);
        new TodoRowView(v);
        return v;
    }

    public void bindView(View view, TodoItemWrapper todoItemWrapper) {
        TodoRowView rowView = (TodoRowView) view.getTag();
        rowView.todoTitle.setText(todoItemWrapper.getTitle());

        displayRadioButton(todoItemWrapper, rowView);

        // Listeners are replaced on every bind, so a recycled row acts on the item it now shows,
        // not the one it held before.
        attachOnClickListeners(view, todoItemWrapper, rowView);
    }

    /**
     * Replaces all items with the given list and redraws.
     */
    public void refresh(List<TodoItemWrapper> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    public void clearCompleted() {
        // Iterating over a copy lets items be removed from the live list inside the loop without a
        // ConcurrentModificationException.
        List<TodoItemWrapper> itemCopies = new ArrayList<TodoItemWrapper>(items);
        for (TodoItemWrapper item : itemCopies) {
            if (item.isCompleted()) {
                // Set hidden without syncing, then reflect in list
                item.setHiddenNoSync(true);
                items.remove(item);
            }
        }
        // A single sync follows the loop, after every completed item has been flagged through the
        // no-sync setter.
        TodoUtil.syncUp(context);
    }

    @Override
    public TodoItemWrapper getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the item rather than its position, so they stay with the item when the
        // list changes.
        return items.get(i).getLongId();
    }

    private void displayRadioButton(TodoItemWrapper item, TodoRowView view) {
        if (item.isCompleted()) {
            view.radioButton.setImageResource(R.drawable.radio_input_checked);
        } else {
            view.radioButton.setImageResource(R.drawable.ic_row_checkbox_unchecked);
        }
    }

    private void attachOnClickListeners(View view, TodoItemWrapper todoItemWrapper, TodoRowView rowView) {
        TaskClickListener tcl = new TaskClickListener(rowView, todoItemWrapper);

        rowView.radioButtonOverlay.setOnClickListener(tcl);

        // A null or empty attachment URL means the row has no attachment. Both branches set
        // visibility, click listener and background explicitly, because a recycled row may still
        // carry the other state.
        if (!TextUtils.isEmpty(todoItemWrapper.getAttachmentUrl())) {
            rowView.disclousureArrow.setVisibility(View.VISIBLE);
            rowView.todoReference.setVisibility(View.VISIBLE);
            rowView.todoReference.setText(todoItemWrapper.getAttachmentName());
            view.setBackgroundResource(R.drawable.list_selector_multiple);
            // The same listener serves both the row and the overlay; onClick tells them apart by
            // view id.
            view.setOnClickListener(tcl);
        } else {
            rowView.disclousureArrow.setVisibility(View.GONE);
            rowView.todoReference.setVisibility(View.GONE);
            view.setOnClickListener(null);
            view.setBackgroundResource(R.color.row_bgd);
        }
    }


    /** Class for row click events */
    private class TaskClickListener implements View.OnClickListener {

        private final TodoRowView view;
        private final TodoItemWrapper todoItemWrapper;

        private TaskClickListener(TodoRowView view, TodoItemWrapper todoItemWrapper) {
            this.view = view;
            this.todoItemWrapper = todoItemWrapper;
        }

        @Override
        public void onClick(View v) {
            // Any click that is not on the overlay is treated as a row click.
            if (v.getId() == R.id.radioButtonOverlay) {
                radioButtonOnClick();
            } else {
                rowViewOnclick(v);
            }
        }

        private void radioButtonOnClick() {
            // Toggles both the icon and the stored flag directly, without rebinding. For example,
            // an incomplete item becomes completed and shows the checked image.
            if (!todoItemWrapper.isCompleted()) {
                view.radioButton.setImageResource(R.drawable.radio_input_checked);
                todoItemWrapper.setCompleted(true);
            } else {
                view.radioButton.setImageResource(R.drawable.ic_row_checkbox_unchecked);
                todoItemWrapper.setCompleted(false);
            }
        }

        private void rowViewOnclick(View v) {
            if (!TextUtils.isEmpty(todoItemWrapper.getAttachmentUrl())) {
                UriLauncher.launch(todoItemWrapper.getAttachmentUrl(), v.getContext());
            } else {
                // Reached only if the URL has become empty since binding, because the row listener
                // is attached only when a URL was present.
                Log.d("Guidebook", "Row click on null todo attachment");
            }
        }

    }

    public static class TodoRowView {

        public final View disclousureArrow;
        public final TextView todoTitle;
        public final TextView todoReference;
        public final ImageView radioButton;
        public final View radioButtonOverlay;

        /**
         * Stores itself as the view's tag so that checkAndGetView and bindView can recover it
         * later.
         */
        public TodoRowView(View view) {
            disclousureArrow = view.findViewById(R.id.disclosureArrow);
            todoTitle = (TextView) view.findViewById(R.id.todoTitle);
            todoReference = (TextView) view.findViewById(R.id.todoReference);
            radioButton = (ImageView) view.findViewById(R.id.radioButton);
            radioButtonOverlay = view.findViewById(R.id.radioButtonOverlay);
            view.setTag(this);
        }
    }

}
