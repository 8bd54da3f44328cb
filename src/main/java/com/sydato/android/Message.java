/*
 * Holds one message row and builds one from server JSON. fromJson fills every field from the
 * object, turning the post_date text into epoch milliseconds with Joda-Time. MessageDao then
 * stores the result with the server id as the row key.
 */
package com.sydato.android;

import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONObject;

/**
 * One inbox message of a guide; the id is the server id, so a message fetched twice maps to one row.
 */
public class Message {

    private Long id;
    private Integer inboxId;
    private String title;
    private String text;
    /**
     * Epoch milliseconds, or null when the date is absent or can't be parsed.
     */
    private Long postDate;
    /**
     * A Boolean wrapper: null is stored as SQL NULL and read back as null, apart from false.
     */
    private Boolean hasRead;

    public Message() {
    }

    public Message(Long id) {
        this.id = id;
    }

    public Message(Long id, Integer inboxId, String title, String text, Long postDate, Boolean hasRead) {
        this.id = id;
        this.inboxId = inboxId;
        this.title = title;
        this.text = text;
        this.postDate = postDate;
        this.hasRead = hasRead;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getInboxId() {
        return inboxId;
    }

    public void setInboxId(Integer inboxId) {
        this.inboxId = inboxId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getPostDate() {
        return postDate;
    }

    public void setPostDate(Long postDate) {
        this.postDate = postDate;
    }

    public Boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(Boolean hasRead) {
        this.hasRead = hasRead;
    }

    /**
     * Builds an unread message from one server JSON object: id, inbox_id, title, text and post_date
     * (ISO 8601; kept as epoch millis, absent or unparseable dates give null).
     */
    public static Message fromJson(JSONObject json) {
        Message message = new Message();
        // optLong and optInt return 0 when the key is missing or not a number, so JSON without
        // "id" gives a message with id 0 rather than null.
        message.setId(json.optLong("id"));
        message.setInboxId(json.optInt("inbox_id"));
        message.setTitle(json.optString("title", null));
        message.setText(json.optString("text", null));
        String postDate = json.optString("post_date", null);
        if (postDate != null) {
            try {
                // A date string without an offset is read in the JVM's default time zone.
                message.setPostDate(ISODateTimeFormat.dateTimeParser().parseMillis(postDate));
            } catch (IllegalArgumentException e) {
                message.setPostDate(null);
            }
        }
        // Every message built here starts unread, whatever the JSON holds.
        message.setHasRead(false);
        return message;
    }

}
