package com.sydato.android.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydato.android.DaoSession;
import com.sydato.android.R;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoList;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.core.messaging.MessageManager;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.TodoItemBuilder;
import com.sydato.android.persistence.TodoItemWrapper;
import com.sydato.android.persistence.TodoListGetter;
import com.sydato.android.ui.view.TodoFragmentView;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.TodoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TodoFragment extends GuideFragment implements MessageListener, TodoFragmentView.AddTodoButtonListener {

    /**
     * Matches the tag string used in onAddNewButtonClick, so onCreateView can find a dialog left
     * from before a configuration change.
     */
    private static final String TAG_DIALOG = "TAG_DIALOG";
    private static final String TAG = TodoFragment.class.getCanonicalName();

    private TodoFragmentView fragmentView;
    private MessageManager messageManager;

    private TodoDialogFragment dialog;
    /**
     * Loaded lazily in setSessionAndList and kept afterwards; refreshList and the dialog listener
     * both depend on it.
     */
    private TodoList todoList;
    private DaoSession daoSession;

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        addNewTodoToMenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Adds the clear-completed item only when it is absent and removes it only when it is
        // present, so repeated calls never duplicate it.
        if (fragmentView.hasItems()) {
            MenuItem editItem = menu.findItem(R.id.clear_compelted_todo);
            if (editItem == null) {
                addClearCompletedToMenu(menu);
            }
        } else {
            MenuItem editItem = menu.findItem(R.id.clear_compelted_todo);
            if (editItem != null) {
                menu.removeItem(R.id.clear_compelted_todo);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == R.id.add_new_todo) {
            onAddNewButtonClick();
        } else if (i == R.id.clear_compelted_todo) {
            clearCompleted();
        }

        // Both handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAddNewButtonClick() {
        // dialog is assigned in onCreateView, so a click before that does nothing.
        if (dialog != null) {
            dialog.show(getFragmentManager(), "TAG_DIALOG");
        }
    }

    private void dismiss() {
        try {
            // Dismisses only a dialog that is attached and visible. An IllegalStateException here
            // is logged and ignored.
            if (dialog != null && dialog.isAdded() && dialog.isVisible()) {
                dialog.dismiss();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException when rotating device and the dialog is shown");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newView = inflater.inflate(R.layout.fragment_todo, container, false);

        fragmentView = new TodoFragmentView(newView, this);

        // Reuses a dialog the fragment manager has restored; otherwise creates one with no point
        // of interest.
        dialog = (TodoDialogFragment) getFragmentManager().findFragmentByTag(TodoFragment.TAG_DIALOG);

        if (dialog == null) {
            dialog = TodoDialogFragment.newInstance(null, null);
        }

        dialog.setListener(new TodoDialogListener(getActivity()));

        return newView;
    }

    private void setSessionAndList() {
        if (daoSession == null) {
            daoSession = new GuidebookDatabase(getActivity()).newAppSession();
        }

        if (todoList == null) {
            todoList = new TodoListGetter(getActivity(), daoSession, getGuide().getGuideId()).get();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setSessionAndList();
        refreshList();
        registerToMessageManager();
    }

    @Override
    public void onPause() {
        unregisterToMessageManager();
        super.onPause();
    }

    private void registerToMessageManager() {
        if (messageManager == null) {
            messageManager = new BroadcastMessageManager(getActivity());
        }

        // A broadcast on any of these five keys calls onMessage and so refreshes the whole list.
        messageManager.registerListener("ITEM", this);
        messageManager.registerListener("CONTENT", this);
        messageManager.registerListener("RANK", this);
        messageManager.registerListener("LIST", this);
        messageManager.registerListener("DETAILS", this);
    }

    private void unregisterToMessageManager() {
        messageManager.unregisterListener("ITEM", this);
        messageManager.unregisterListener("CONTENT", this);
        messageManager.unregisterListener("RANK", this);
        messageManager.unregisterListener("LIST", this);
        messageManager.unregisterListener("DETAILS", this);
    }

    private void clearCompleted() {
        // The view clears completed items first; the reload then shows what remains.
        fragmentView.clearCompleted();
        refreshList();
    }

    private void refreshList() {
        List<TodoItem> todoItems = todoList.getActiveTodoItemList();
        List<TodoItemWrapper> items = new ArrayList<>();

        for (TodoItem todoItem : todoItems) {
            items.add(new TodoItemWrapper(getActivity(), todoList, todoItem));
        }

        Collections.sort(items);
        fragmentView.updateItems(items);
    }

    @Override
    public void onMessage() {
        refreshList();
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////////////////// Menu Section //////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    private void addNewTodoToMenu(Menu menu) {
        MenuItem item = menu.add(200, R.id.add_new_todo, 0, getString(R.string.ADD_NEW))
                .setIcon(DrawableUtil.tint(getContext(), R.drawable.ic_action_add, R.color.navbar_icon_primary));
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    private void addClearCompletedToMenu(Menu menu) {
        MenuItem item = menu.add(300, R.id.clear_compelted_todo, 0, getString(R.string.TODO_CLEAR_COMPLETED));
        // Never shown as an action, so the item appears in the overflow menu.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
    }

    private void trackTodoCreated(TodoItem item) {
        AnalyticsTrackerUtil.trackEvent(
                new TrackerEventBuilder()
                        .setEvent("TodoCreated")
                        .addProperty("guide_id", Integer.valueOf(getGuide().getGuideId()))
                        .addProperty("content_id", item.getId())
                        .addProperty("content_type", "Custom")
                        .build(),
                GlobalsUtil.GUIDE_OWNER_ID);
    }

    private class TodoDialogListener implements YesNoDialogFragment.YesNoListener {

        private final Activity activity;

        public TodoDialogListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPositive() {
            // Empty text shows a toast instead of creating an item; the dialog is dismissed in
            // both cases.
            if (!TextUtils.isEmpty(dialog.getPoiText())) {
                TodoItem item = new TodoItemBuilder()
                        .setTodoList(todoList)
                        .setTitle(dialog.getPoiText())
                        .build(activity, daoSession);
                trackTodoCreated(item);
                refreshList();
                TodoUtil.syncUp(activity);
                // Clear text for next use
                dialog.resetText();
            } else {
                Toast.makeText(activity, R.string.TODO_CAN_NOT_BE_NULL, Toast.LENGTH_SHORT).show();
            }

            dismiss();
        }

        @Override
        public void onNegative() {
            dismiss();
        }

    }

}
