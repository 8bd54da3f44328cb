/*
 * Shows the messages of one inbox as list rows, newest id first, either all of them or only those
 * not yet read. The constructor and both filter setters all call refresh, which rebuilds a
 * greenDAO lazy list and notifies the list view. getCount, getItem and getItemId all read that one
 * list, and the constructor runs refresh before any of them can be called. getView inflates a row
 * only when no recycled view is passed and attaches a Row holder as its tag, and bindView then
 * fills that holder from the message.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.Message;
import com.sydato.android.MessageDao;
import com.sydato.android.R;
import com.sydato.android.util.DateUtil;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.WhereCondition;

public class MessageAdapter extends BaseAdapter {
    private final int inboxId;
    private final MessageDao dao;
    private final Context context;
    private boolean showUnread = false; // default is to show all

    /**
     * Replaced on every refresh, and the previous list is closed first, so references to an older
     * list should not be kept.
     */
    private LazyList<Message> messages;

    public MessageAdapter(int id, MessageDao messageDao, Context context) {
        this.inboxId = id;
        this.dao = messageDao;
        this.context = context;

        refresh();
    }

    public void setUnread() {
        showUnread = true;
        refresh();
    }

    public void setAll() {
        showUnread = false;
        refresh();
    }

    public void refresh() {
        WhereCondition conditionInbox = MessageDao.Properties.InboxId.eq(inboxId);
        WhereCondition conditionUnread = MessageDao.Properties.HasRead.eq(false);

        // The inbox condition is always applied. The unread condition is passed as the extra
        // vararg only when showUnread is true, so an empty array leaves the query filtered by
        // inbox alone.
        WhereCondition[] conditions = showUnread ? new WhereCondition[] { conditionUnread } : new WhereCondition[] { };

        // The lazy list loads entities as they are first read, so the list stays tied to the open
        // database while it is shown; the one it replaces is closed.
        if (messages != null) {
            messages.close();
        }
        messages = dao.queryBuilder()
                .where(conditionInbox, conditions)
                .orderDesc(MessageDao.Properties.Id)
                .listLazy();

        // Update list
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A null view means there is nothing to recycle. A recycled view already carries the Row
        // tag set in newView, which bindView relies on.
        if (view == null) { view = newView(viewGroup); }
        bindView(view, getItem(position));
        return view;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the message's database id, so it stays the same across refreshes that
        // reorder or filter the list.
        return getItem(position).getId();
    }

    public View newView(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        // Caches the child views in the tag so bindView can skip findViewById on each bind.
        Row.set(view);
        return view;
    }

    public void bindView(View view, Message message) {
        Row row = (Row) view.getTag();
        // Kept on the holder so code that has only the row view can read the bound message id
        // through getMessageId.
        row.messageId = message.getId();
        row.title.setText(message.getTitle());
        row.text.setText(message.getText());

        // Get the timestamp in standard string format
        String dateTime = DateUtil.formatDateTime(context,
                message.getPostDate(),
                98323);
        row.timestamp.setText(dateTime);

        // Read messages hide the marker with INVISIBLE rather than GONE, so it keeps its space and
        // the text sits in the same place in read and unread rows.
        if (message.getHasRead()) {
            row.hasRead.setVisibility(View.INVISIBLE);
        } else {
            row.hasRead.setVisibility(View.VISIBLE);
        }
    }

    public static class Row {

        private final TextView title;
        private final TextView text;
        private final TextView timestamp;
        private final ImageView hasRead;
        private long messageId;

        public static void set(View view) {
            view.setTag(new Row(view));
        }

        public long getMessageId(){
            return messageId;
        }

        private Row(View view) {
            hasRead = (ImageView) view.findViewById(R.id.read);
            title = (TextView) view.findViewById(R.id.title);
            text = (TextView) view.findViewById(R.id.text);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
        }

    }
}
