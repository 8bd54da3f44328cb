/*
 * Shows one conversation's messages as a list with one row per message part. init() inflates the
 * list once and takes the client and participant provider, and setConversation() picks the
 * conversation; both rebuild the cells from client.getMessages(). The view also acts as a change
 * listener and rebuilds when an event touches the shown conversation. Its adapter renders each
 * cell as a sender name plus either an image decoded from the part's bytes or text, with location
 * parts formatted from their JSON.
 */
package com.calroto.atlas;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.sydato.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation, oldest first, one row (cell) per message part: text, image
 * or location. Rebuilt from the client on updateValues() and on change events for the conversation.
 */
public class AtlasMessagesList extends FrameLayout implements LayerChangeEventListener {
    /**
     * Used to decode part bytes for text and for location JSON, instead of the platform's default
     * charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** A row: one part of a message. */
    public static class Cell {
        public final MessagePart messagePart;

        public Cell(MessagePart messagePart) {
            this.messagePart = messagePart;
        }
    }

    public interface ItemClickListener {
        void onItemClick(Cell cell);
    }

    /**
     * Shared by the adapter and the click handler, so a clicked position maps to the cell the
     * adapter showed.
     */
    private final ArrayList<Cell> cells = new ArrayList<Cell>();
    private final CellAdapter adapter = new CellAdapter();
    private ListView listView;
    private LayerClient client;
    private Atlas.ParticipantProvider participantProvider;
    private Conversation conversation;
    private ItemClickListener itemClickListener;

    public AtlasMessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AtlasMessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtlasMessagesList(Context context) {
        super(context);
    }

    /**
     * Can be called again to swap the client or provider; the layout is inflated only the first
     * time, guarded by listView being null. Before this runs, updateValues leaves the list empty
     * because client is null.
     */
    public void init(LayerClient client, Atlas.ParticipantProvider participantProvider) {
        this.client = client;
        this.participantProvider = participantProvider;
        if (listView == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.atlas_messages_list, this);
            listView = (ListView) findViewById(R.id.atlas_messages_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicks are dropped while no listener is set.
                    if (itemClickListener != null) itemClickListener.onItemClick(cells.get(position));
                }
            });
        }
        updateValues();
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        updateValues();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** Rebuilds the cells from the conversation's messages. */
    public void updateValues() {
        // Cleared first, so without a client or conversation the list ends up empty rather than
        // keeping old rows.
        cells.clear();
        if (client != null && conversation != null) {
            List<Message> messages = client.getMessages(conversation);
            ArrayList<Cell> built = new ArrayList<Cell>();
            for (Message message : messages) {
                // Messages come in client order, and each adds its parts in part order.
                buildCellForMessage(message, built);
            }
            cells.addAll(built);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds a cell per part of the message.
     *
     * @throws IllegalArgumentException for a part of a MIME type no cell can show
     */
    protected void buildCellForMessage(Message msg, ArrayList<Cell> cells) {
        // This message's cells are collected in their own list and added only after every part
        // passes the MIME check, so a message adds all its cells or none.
        ArrayList<Cell> built = new ArrayList<Cell>();
        for (MessagePart part : msg.getMessageParts()) {
            String mime = part.getMimeType();
            // Accepted types are exactly text/plain, exactly location/coordinate, or anything
            // starting with image/, such as image/png; a null type is rejected.
            if (!"text/plain".equals(mime) && !"location/coordinate".equals(mime) && (mime == null || !mime.startsWith("image/"))) {
                throw new IllegalArgumentException("No cell for MIME type " + mime);
            }
            built.add(new Cell(part));
        }
        cells.addAll(built);
    }

    @Override
    public void onEventMainThread(LayerChangeEvent event) {
        // Without a conversation no change can concern this list.
        if (conversation == null) return;
        for (LayerChange change : event.getChanges()) {
            LayerObject object = change.getObject();
            // A change is ours when it is the conversation itself, a message in it, or a part of
            // such a message.
            boolean ours = change.getObjectType() == LayerObject.Type.CONVERSATION ? conversation.equals(object)
                    : change.getObjectType() == LayerObject.Type.MESSAGE ? conversation.equals(((Message) object).getConversation())
                    : conversation.equals(((MessagePart) object).getMessage().getConversation());
            if (ours) {
                // One rebuild covers the whole event, so the loop stops at the first matching
                // change.
                updateValues();
                return;
            }
        }
    }

    /**
     * Text for a non-image part: the bytes as UTF-8, or for a location the atlas_location string
     * filled with the lat and lon numbers. Missing data, or JSON without those fields, gives an
     * empty string.
     */
    private String describe(MessagePart part) {
        byte[] data = part.getData();
        if (data == null) return "";
        if ("location/coordinate".equals(part.getMimeType())) {
            try {
                JSONObject json = new JSONObject(new String(data, UTF8));
                return getContext().getString(R.string.atlas_location, json.getDouble("lat"), json.getDouble("lon"));
            } catch (JSONException e) {
                return "";
            }
        }
        return new String(data, UTF8);
    }

    private class CellAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Cell getItem(int position) {
            return cells.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id changes whenever updateValues rebuilds the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The recycled row is reused when the list offers one, so every field below is set
            // again on each call.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.atlas_view_messages_cell, parent, false);
            MessagePart part = getItem(position).messagePart;
            Message message = part.getMessage();
            TextView sender = (TextView) view.findViewById(R.id.atlas_view_messages_cell_sender);
            TextView text = (TextView) view.findViewById(R.id.atlas_view_messages_cell_text);
            ImageView image = (ImageView) view.findViewById(R.id.atlas_view_messages_cell_image);

            String senderId = message.getSender();
            // The signed-in user's messages are labelled with atlas_sender_me; other senders get
            // the provider's full name or their id.
            boolean mine = senderId != null && senderId.equals(client.getAuthenticatedUserId());
            sender.setText(mine ? getContext().getString(R.string.atlas_sender_me) : Atlas.getFullName(participantProvider, senderId));

            boolean isImage = part.getMimeType().startsWith("image/");
            byte[] data = isImage ? part.getData() : null;
            // Clearing the bitmap when there is no data keeps a recycled row from showing an
            // earlier image.
            image.setImageBitmap(data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
            image.setVisibility(isImage ? VISIBLE : GONE);
            text.setText(isImage ? "" : describe(part));
            text.setVisibility(isImage ? GONE : VISIBLE);
            return view;
        }
    }
}
