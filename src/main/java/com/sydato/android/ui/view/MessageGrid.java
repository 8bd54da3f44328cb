/*
 * Drives a grid of messages for one inbox, with loading, empty and list states. update shows the
 * spinner and queues an UpdateMessages job. When a MessagesUpdated event arrives,
 * onEventMainThread reloads the adapter, shows the grid again and recomputes the empty view. The
 * unread and all filters are passed to MessageAdapter, and tapping a row opens MessageActivity for
 * that message.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sydato.android.DaoSession;
import com.sydato.android.R;
import com.sydato.android.app.activity.MessageActivity;
import com.sydato.android.controller.UpdateMessages;
import com.sydato.android.messaging.MessagesUpdated;
import com.sydato.android.model.GuideParams;
import com.sydato.android.ui.adapter.MessageAdapter;
import com.sydato.android.util.Guide;
import com.rey.material.widget.ProgressView;

public class MessageGrid {

    private final Context context;
    private final MessageAdapter messageAdapter;
    private final int inboxId;
    private final Guide guide;

    private final DaoSession session;

    private final GridView messageGrid;
    private final LinearLayout emptyView;
    private final ProgressView progressBar;

    public MessageGrid(final int inboxId,
                       final Guide guide,
                       final DaoSession session,
                       final View container) {
        this.guide = guide;
        this.inboxId = inboxId;
        context = container.getContext();
        this.session = session;

        messageGrid = (GridView) container.findViewById(R.id.message_grid);
        emptyView = (LinearLayout) container.findViewById(R.id.empty);
        progressBar = (ProgressView) container.findViewById(R.id.progress);

        messageAdapter = new MessageAdapter(inboxId, session.getMessageDao(), context);
        messageGrid.setAdapter(messageAdapter);
        messageGrid.setOnItemClickListener(messageClickListener);
    }

    /**
     * The grid must be visible before refreshEmptyView runs, because the empty view depends on the
     * grid's visibility.
     */
    public void onEventMainThread(final MessagesUpdated event) {
        messageAdapter.refresh();
        showMessages();
        refreshEmptyView();

    }

    /**
     * The grid stays hidden until a MessagesUpdated event calls showMessages.
     */
    public void update() {
        showLoading();
        UpdateMessages.fromProductIdentifier(
                guide.getProductIdentifier(),
                inboxId,
                context).queue();
    }

    /**
     * While loading, the grid is GONE, so the empty view stays hidden even if the filtered list is
     * empty.
     */
    public void setUnread() {
        messageAdapter.setUnread();
        refreshEmptyView();
    }

    public void setAll() {
        messageAdapter.setAll();
        refreshEmptyView();
    }

    private void showLoading() {
        messageGrid.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showMessages() {
        messageGrid.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the empty view only when the grid is showing and the adapter has no rows.
     */
    private void refreshEmptyView() {
        final boolean isEmpty = messageGrid.getVisibility() == View.VISIBLE
                                    && messageAdapter.isEmpty();

        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes the message id under "id", plus the guide's params, to MessageActivity.
     */
    private void openMessage(long messageId) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("id", messageId);
        new GuideParams(guide.getGuideId()).setAsExtras(intent);
        context.startActivity(intent);
    }

    private final AdapterView.OnItemClickListener messageClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // The message id comes from the Row stored as the view's tag, not from position or id.
            final MessageAdapter.Row row = (MessageAdapter.Row) view.getTag();
            final long messageId = row.getMessageId();
            openMessage(messageId);
        }
    };
}
