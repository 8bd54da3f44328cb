package com.sydato.android.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.persistence.TodoItemWrapper;
import com.sydato.android.ui.adapter.TodoAdapter;

import java.util.ArrayList;
import java.util.List;

public class TodoFragmentView {

    private Button addNewButton;
    private AddTodoButtonListener listener;
    private TodoAdapter adapter;
    private ListView listView;

    public interface AddTodoButtonListener {
        void onAddNewButtonClick();
    }

    public TodoFragmentView(View view, AddTodoButtonListener listener) {

        listView = (ListView) view.findViewById(R.id.listView);
        // The list shows this container instead of rows whenever the adapter's count is zero.
        listView.setEmptyView(view.findViewById(R.id.noTasksContainer));

        this.listener = listener;
        addNewButton = (Button) view.findViewById(R.id.addTodoButton);
        addNewButton.setOnClickListener(addNewListener);

        adapter = new TodoAdapter(new ArrayList<TodoItemWrapper>(), view.getContext());
        listView.setAdapter(adapter);
    }

    public void updateItems(List<TodoItemWrapper> todoItemWrappers) {
        // The adapter's rows are replaced first, then the list is told to redraw them.
        adapter.refresh(todoItemWrappers);
        adapter.notifyDataSetChanged();
    }

    public void clearCompleted() {
        adapter.clearCompleted();
    }

    private View.OnClickListener addNewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null listener makes the add button do nothing.
            if (listener != null) {
                listener.onAddNewButtonClick();
            }
        }
    };

    public boolean hasItems() {
        return adapter != null && adapter.getCount() > 0;
    }
}
