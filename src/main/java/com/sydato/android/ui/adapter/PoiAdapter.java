package com.sydato.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.DaoSession;
import com.sydato.android.R;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemContentDao;
import com.sydato.android.TodoItemDao;
import com.sydato.android.model.PoiItem;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.PoiQuery;
import com.sydato.android.ui.view.RelativeLayoutWithCheckedState;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class PoiAdapter extends CheckableAdapter {

    public int taskToRemove = 0;
    public int taskToAdd = 0;

    protected final LayoutInflater inflater;
    protected Context context;
    protected Cursor cursor;
    /**
     * Set per query by queryGuidePoisThumbnailsExist and reloaded in refresh but not in search.
     * Subclasses use it to decide whether thumbnails are shown.
     */
    protected boolean thumbnailsExist;
    protected final String guideId;
    protected GuideDatabase db;
    protected PoiQuery poiQuery;
    /**
     * Holds place ids rather than positions, so the selection survives a new cursor with a
     * different order.
     */
    protected Set<Long> checkedPoi;
    protected Set<Long> poiIdsInTodo;
    protected GuideBundle bundle;
    protected String currentSearchTerm = null;


    public PoiAdapter(Context context,
            String guideId,
            GuideDatabase db,
            PoiQuery poiQuery,
            GuideBundle bundle,
            ActionModeListener actionModeListener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        cursor = db.queryGuidePois(poiQuery, null);
        this.thumbnailsExist    = db.queryGuidePoisThumbnailsExist(poiQuery);
        this.guideId = guideId;
        this.db = db;
        this.poiQuery = poiQuery;
        this.checkedPoi = new HashSet<Long>();
        this.poiIdsInTodo = getTodoHashSet();
        this.bundle = bundle;
        this.actionModeListener = actionModeListener;
    }

    protected static class ItemView {
        protected final ImageView thumbnail;
        protected final TextView title;
        protected final TextView label;
        protected final RelativeLayoutWithCheckedState row;
        protected final ImageView checkmark;

        protected ItemView(View view) {
            this.thumbnail = (ImageView) view.findViewById(R.id.exhibitorThumbnail);
            this.title = (TextView) view.findViewById(R.id.exhibitorTitle);
            this.label = (TextView) view.findViewById(R.id.exhibitorBooth);
            this.row = (RelativeLayoutWithCheckedState) view.findViewById(R.id.poiRow);
            this.checkmark = (ImageView) view.findViewById(R.id.myAlertImage);
            view.setTag(this);
        }
    }

    @Override
    public void check(int position) {
        checkedPoi.add(getItemId(position));
        if (isTodoAdded(getItemId(position))) {
            taskToRemove++;
        } else {
            taskToAdd++;
        }
    }

    @Override
    public void uncheck(int position) {
        checkedPoi.remove(getItemId(position));
        if (isTodoAdded(getItemId(position))) {
            taskToRemove--;
        } else {
            taskToAdd--;
        }
    }

    @Override
    public void clearChecked() {
        checkedPoi.clear();
        taskToAdd = 0;
        taskToRemove = 0;
    }

    @Override
    public int numChecked() {
        return checkedPoi.size();
    }

    @Override
    public boolean isChecked(int position) {
        return checkedPoi.contains(getItemId(position));
    }

    public Set<Long> getCheckedPois() {
        return checkedPoi;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view  = createView(viewGroup);
        }
        bindView(position, (ItemView) view.getTag());
        return view;
    }

    protected void bindView(int position, ItemView view) {
        PoiItem poiItem = getItem(position);
        setTitle(view, poiItem.getPoiName());
        setCheckedAttribute(position, view);
        setCheckmarkVisibility(poiItem, view);
        setSubtitle(poiItem, view);
        setThumbnail(poiItem, view);
    }

    protected abstract void setCheckmarkVisibility(PoiItem poiItem, ItemView view);

    protected abstract void setThumbnail(PoiItem poiItem, ItemView view);

    protected abstract View createView(ViewGroup parent);

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public PoiItem getItem(int position) {
        // Every call moves the shared cursor, so getItemId, isChecked and check move it too, and
        // callers cannot rely on the cursor's position between calls.
        cursor.moveToPosition(position);
        return cursorToPoiItem();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getPoiId();
    }

    /**
     * Changes the current cursor and closes that old cursor.
     * @param newCursor the cursor to be used.
     * @param searchTerm the search term that was used.
     */
    private void replaceCursor(Cursor newCursor, String searchTerm) {
        currentSearchTerm = searchTerm;
        Cursor tempCursor = cursor;
        cursor = newCursor;
        // The new cursor is installed before the old one is closed, so getCount and getItem never
        // see a closed cursor. A null or already closed old cursor is skipped.
        if (tempCursor != null && !tempCursor.isClosed()) {
            tempCursor.close();
        }
    }

    public void refresh(String searchTerm) {
        replaceCursor(db.queryGuidePois(poiQuery, searchTerm), searchTerm);
        poiIdsInTodo = getTodoHashSet();
        this.thumbnailsExist    = db.queryGuidePoisThumbnailsExist(poiQuery);
        notifyDataSetChanged();
    }

    private PoiItem cursorToPoiItem(){
        Long id =  cursor.getLong(cursor.getColumnIndex("id"));
        String name =  cursor.getString(cursor.getColumnIndex("name"));
        String label =  cursor.getString(cursor.getColumnIndex("label"));

        int snippetColIdx = cursor.getColumnIndex("snippet");
        // getColumnIndex returns -1 when the query has no snippet column, and the snippet is then
        // left null.
        String snippet = (snippetColIdx == -1) ? null : cursor.getString(snippetColIdx);

        String thumbnail =  cursor.getString(cursor.getColumnIndex("thumbnail"));
        boolean canAddTodo = cursor.getInt(cursor.getColumnIndex("addToDo")) == 1;
        return new PoiItem(id, name, label, snippet, thumbnail, canAddTodo);
    }

    public boolean isTodoAdded(Long poiId) {
        if (poiIdsInTodo == null){
            poiIdsInTodo = getTodoHashSet();
        }

        return poiIdsInTodo.contains(poiId);
    }

    public void addPoiIdToTodoSet(long poiId) {
        poiIdsInTodo.add(poiId);
    }

    public void removePoiIdFromTodoSet(long poiId) {
        poiIdsInTodo.remove(poiId);
    }

    /**
     * Get a set of the poi ids from the visible todo items belonging to the current guide.
     */
    private Set<Long> getTodoHashSet() {
        DaoSession daoSession = new GuidebookDatabase(context).newAppSession();
        TodoItemDao todoItemDao =  daoSession.getTodoItemDao();
        QueryBuilder<TodoItem> qb = todoItemDao.queryBuilder();

        List<TodoItem> todoItems = qb.where(qb.and(TodoItemDao.Properties.TodoListId.eq(guideId), TodoItemDao.Properties.Hidden.eq(false))).list();

        List<String> todoItemIds = new ArrayList<String>();
        for (TodoItem todoItem : todoItems) {
            todoItemIds.add(todoItem.getId());
        }

        TodoItemContentDao todoItemContentDao = daoSession.getTodoItemContentDao();
        QueryBuilder<TodoItemContent> qb2 = todoItemContentDao.queryBuilder();

        List<TodoItemContent> todoItemContents = qb2.where(TodoItemContentDao.Properties.Id.in(todoItemIds)).list();
        Set<Long> poiIdSet = new HashSet<Long>();

        for (TodoItemContent todoItemContent : todoItemContents) {
            // The place id comes from the id query parameter of the attachment URL. An attachment
            // ending in "?id=42" adds 42, and a null URL or one without that parameter adds
            // nothing. A non-numeric id makes Long.valueOf throw NumberFormatException.
            String url = getPoiIdFromUrl(todoItemContent.getAttachmentUrl());
            if (url != null) {
                poiIdSet.add(Long.valueOf(url));
            }
        }

        return poiIdSet;
    }

    private String getPoiIdFromUrl(String urlStr) {
        if (urlStr == null) { return null; }

        Uri uri = Uri.parse(urlStr);
        return uri.getQueryParameter("id");
    }

    private void setCheckedAttribute(int position, PoiAdapter.ItemView view) {
        if (isChecked(position)) {
            view.row.setStateChecked(true);
        } else {
            view.row.setStateChecked(false);
        }
    }

    private void setTitle(ItemView view, String poiName) {
        view.title.setText(poiName);
    }

    private void setSubtitle(PoiItem poiItem, ItemView view) {
        // The snippet, parsed as HTML, replaces the label only while a search term is set and the
        // row has a snippet. Otherwise the plain label is shown, and an empty label hides the view
        // with GONE.
        if (!TextUtils.isEmpty(currentSearchTerm) && !TextUtils.isEmpty(poiItem.getSnippet())) {
            view.label.setText(Html.fromHtml(poiItem.getSnippet()));
            view.label.setVisibility(View.VISIBLE);
        } else {
            String poiLabel =  poiItem.getPoiLabel();
            boolean hasSubtitle = !TextUtils.isEmpty(poiLabel);

            view.label.setVisibility(hasSubtitle ? View.VISIBLE : View.GONE);
            view.label.setText(poiLabel);
        }
    }

    protected Uri getThumbnailUri(String filename){
        // Returns null for an empty filename, otherwise the file's URI in the guide bundle.
        return TextUtils.isEmpty(filename) ? null : bundle.getFileUri(filename);
    }

    public void search(String query) {
        Cursor newCursor = null;

        // An empty query is sent as null so the database runs the unfiltered query. The raw query
        // is still stored, and setSubtitle treats "" the same as no search.
        if (TextUtils.isEmpty(query)){
            newCursor = db.queryGuidePois(poiQuery, null);
        } else {
            newCursor = db.queryGuidePois(poiQuery, query);
        }

        replaceCursor(newCursor, query);

        this.notifyDataSetChanged();
    }
}
