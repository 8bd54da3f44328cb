/*
 * Shows one stored message, looked up by the "id" argument, with its title, text and optional post
 * time. If the message is still unread, it is marked read, saved, and a MessagesUpdated event is
 * posted so other screens can refresh.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.Message;
import com.sydato.android.MessageDao;
import com.sydato.android.R;
import com.sydato.android.messaging.MessagesUpdated;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.DateUtil;

import java.util.Date;

/**
 * One inbox message (the "id" argument). Opening it marks it read, and the inbox is told so its
 * unread markers and filter follow.
 */
public class MessageFragment extends Fragment {

    /** Date and time with weekday and year, as the inbox rows show them. */
    private static final int DATE_FLAGS = 98323;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message, container, false);
        MessageDao dao = new GuidebookDatabase(getActivity()).newAppSession().getMessageDao();
        // An unknown id gives null, which leaves the layout blank and marks nothing.
        Message message = dao.load(getArguments().getLong("id"));
        if (message != null) {
            ((TextView) root.findViewById(R.id.title)).setText(message.getTitle());
            ((TextView) root.findViewById(R.id.text)).setText(message.getText());
            // The post date is epoch milliseconds. When it is absent, the timestamp view keeps its
            // layout text.
            if (message.getPostDate() != null) {
                ((TextView) root.findViewById(R.id.timestamp)).setText(
                        DateUtil.formatDateTime(getActivity(), new Date(message.getPostDate()), DATE_FLAGS));
            }
            markRead(dao, message);
        }
        return root;
    }

    private void markRead(MessageDao dao, Message message) {
        // A null read flag counts as unread. Only a real change writes to the database and posts
        // the event, so reopening a read message notifies nobody.
        if (message.getHasRead() == null || !message.getHasRead()) {
            message.setHasRead(true);
            dao.update(message);
            new MessagesUpdated().post();
        }
    }
}
