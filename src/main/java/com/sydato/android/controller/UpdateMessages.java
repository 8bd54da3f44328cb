/*
 * A background task that fetches new messages for one inbox of a guide and stores them locally.
 * onPreExecute opens the database session. execute asks the API for messages after the highest id
 * already stored for that inbox and inserts only those not yet present. onPostExecute marks the
 * inbox as initialized in shared preferences and posts MessagesUpdated. The DAO is set only in
 * onPreExecute, so execute and getMinId rely on it having run first.
 */
package com.sydato.android.controller;

import android.content.Context;

import com.sydato.android.Message;
import com.sydato.android.MessageDao;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.messaging.MessagesUpdated;
import com.sydato.android.network.ApiUtils;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class UpdateMessages extends Task {

    private static final String IS_INBOX_INITIALIZED = "is_inbox_initialized";

    private final String productIdentifier;
    private final int inboxId;
    private final Context context;

    private GuidebookDatabase db;
    private MessageDao messageDao;

    /**
     * Resolves the product identifier through a downloaded guide. Throws the unchecked
     * GuideNotFoundException when no downloaded guide has this id.
     */
    public static UpdateMessages fromGuideId(int guideId, int inboxId, Context context) {
        Guide guide = GuideSet.get().getDownloadedWithId(guideId);
        if (guide == null) {
            throw new GuideNotFoundException(guideId);
        } else {
            return fromProductIdentifier(guide.getProductIdentifier(), inboxId, context);
        }
    }

    public static UpdateMessages fromProductIdentifier(String productIdentifier, int inboxId, Context context) {
        return new UpdateMessages(productIdentifier, inboxId, context);
    }

    /**
     * Reads the flag that onPostExecute writes, keyed by the inbox id as a string; an inbox that
     * was never updated reports false.
     */
    public static boolean isInboxInitialized(Context context, int inboxId) {
        return context.getSharedPreferences(IS_INBOX_INITIALIZED, Context.MODE_PRIVATE).getBoolean(String.valueOf(inboxId), false);
    }

    private UpdateMessages(String productIdentifier, int inboxId, Context context) {
        this.productIdentifier = productIdentifier;
        this.inboxId = inboxId;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // load inbox
        db = new GuidebookDatabase(context);
        messageDao = db.newAppSession().getMessageDao();
    }

    @Override
    protected Object execute() throws Cancelled {
        // fetch latest message from gears
        JSONArray json = getMessageFromGears();

        // save json messages in the database
        for (int i = 0; i < json.length(); i++) {
            Message message = Message.fromJson(json.optJSONObject(i));
            // Looking messages up by id means ones fetched again are skipped rather than inserted
            // twice.
            Message existing = messageDao.load(message.getId());
            // only insert if message doesn't exist
            if (existing == null) {
                // ignore failures while inserting
                try {
                    messageDao.insert(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The task returns no result; listeners learn of new data through the MessagesUpdated post
        // in onPostExecute.
        return null;
    }

    @Override
    protected void onPostExecute() {
        // commit writes synchronously, so the flag is stored before listeners react to the event
        // posted next.
        context.getSharedPreferences(IS_INBOX_INITIALIZED, Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(inboxId), true).commit();
        new MessagesUpdated().post();
    }

    /**
     * Any network or parse failure yields an empty array, so execute stores nothing instead of
     * throwing. A malformed URL still surfaces as the RuntimeException from makeMessageRequestUrl.
     */
    private JSONArray getMessageFromGears() {
        JSONArray array;

        // form request url
        try {
            URL url = makeMessageRequestUrl();

            // create a url connection
            URLConnection conn = url.openConnection();
            ApiUtils.setHeaders(conn, context);

            // get input stream
            InputStream inputStream = conn.getInputStream();

            // get json array response
            String response = IOUtils.toString(inputStream);
            array = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
            array = new JSONArray();
        } catch (IOException e) {
            e.printStackTrace();
            array = new JSONArray();
        }

        return array;
    }

    /**
     * Returns the largest message id stored for this inbox, or -1 when the inbox is empty; for
     * example, stored ids 3, 7 and 12 give 12.
     */
    private long getMinId() {
        List<Message> latestList = messageDao.queryBuilder()
                // only get messages with given inbox id
                .where(MessageDao.Properties.InboxId.eq(inboxId))
                // get the last message that is in the inbox
                .limit(1)
                // ordered by id
                .orderDesc(MessageDao.Properties.Id)
                .list();

        Message latestMessage = (latestList.size() == 0) ? null : latestList.get(0);

        return (latestMessage == null) ? -1 : latestMessage.getId();
    }

    private URL makeMessageRequestUrl() {
        try {
            String url = Settings.getAPIHost(context);
            url += String.format("/service/v2/guides/%s/messages/", productIdentifier);
            // Example: for inbox 5 of product p whose newest stored id is 12, the path becomes
            // /service/v2/guides/p/messages/?inbox_id=5&min_id=12 after the API host; an empty
            // inbox sends min_id=-1.
            url += String.format("?inbox_id=%d&min_id=%d", inboxId, getMinId());
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);  // can't recover from this
        }
    }

    public static class GuideNotFoundException extends RuntimeException {
        public GuideNotFoundException(int guideId) {
            super("guide " + guideId + " not found.");
        }
    }

}
