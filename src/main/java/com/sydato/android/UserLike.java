/*
 * Holds one USER_LIKE row, plus an optional transient identity used to derive the primary key when
 * no explicit id is set. getId is what UserLikeDao binds as the ID column and returns as the key,
 * so the composed form is what gets stored. defaultId is not a column, so entities read back from
 * the database carry the stored id explicitly and don't need it.
 */
package com.sydato.android;

/**
 * A like of a photo or other object. Without an explicit id the key is composed as
 * "defaultId:objectId:contentTypeName", the form UserLikeUtil.getComposedId loads by.
 */
public class UserLike {

    /**
     * Null on a new like until set; a row read by the DAO always fills it from the NOT NULL ID
     * column.
     */
    private String id;
    private Long objectId;
    private String contentTypeName;
    private Boolean createdByAccount;
    private Boolean hidden;
    private Long edited;
    private Long received;

    public UserLike() {
    }

    public UserLike(String id) {
        this.id = id;
    }

    public UserLike(String id, Long objectId, String contentTypeName, Boolean createdByAccount, Boolean hidden, Long edited, Long received) {
        this.id = id;
        this.objectId = objectId;
        this.contentTypeName = contentTypeName;
        this.createdByAccount = createdByAccount;
        this.hidden = hidden;
        this.edited = edited;
        this.received = received;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public String getContentTypeName() {
        return contentTypeName;
    }

    public void setContentTypeName(String contentTypeName) {
        this.contentTypeName = contentTypeName;
    }

    public Boolean getCreatedByAccount() {
        return createdByAccount;
    }

    public void setCreatedByAccount(Boolean createdByAccount) {
        this.createdByAccount = createdByAccount;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public Long getEdited() {
        return edited;
    }

    public void setEdited(Long edited) {
        this.edited = edited;
    }

    public Long getReceived() {
        return received;
    }

    public void setReceived(Long received) {
        this.received = received;
    }

    /** Identity (account token or device id) the composed key starts with; not stored. */
    private transient String defaultId;

    public String getId() {
        // An explicit id wins, and with neither set the key is null. Example: defaultId "d",
        // objectId 42 and contentTypeName "photo" give "d:42:photo"; a null objectId or type name
        // is concatenated as the text null.
        if (id == null && defaultId != null) {
            return defaultId + ":" + objectId + ":" + contentTypeName;
        }
        return id;
    }

    /**
     * Needed before inserting a like whose id is unset; the key is recomposed from current values
     * on each getId call, so changing objectId or contentTypeName later changes it.
     */
    public void setDefaultId(String defaultId) {
        this.defaultId = defaultId;
    }

}
