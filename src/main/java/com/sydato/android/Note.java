/*
 * Plain mutable record for one NOTE row, persisted by NoteDao in the order of the full
 * constructor's parameters, with null standing for an SQL NULL.
 */
package com.sydato.android;

/**
 * A user note on a session (type 1) or place (type 2); id is that object's id.
 */
public class Note {

    /**
     * Table key in the _id column, assigned on insert when null; it is separate from id, which is
     * an ordinary column and can repeat across rows.
     */
    private Long rowId;
    private Long id;
    private Integer guideId;
    private Integer type;
    private String content;
    private Long edited;

    public Note() {
    }

    /**
     * Sets only the table key, not id.
     */
    public Note(Long rowId) {
        this.rowId = rowId;
    }

    /**
     * rowId comes first because the DAO reads the key column at offset 0.
     */
    public Note(Long rowId, Long id, Integer guideId, Integer type, String content, Long edited) {
        this.rowId = rowId;
        this.id = id;
        this.guideId = guideId;
        this.type = type;
        this.content = content;
        this.edited = edited;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getEdited() {
        return edited;
    }

    public void setEdited(Long edited) {
        this.edited = edited;
    }

}
