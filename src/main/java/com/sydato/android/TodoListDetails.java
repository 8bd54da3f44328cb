package com.sydato.android;

/**
 * Title of a to-do list; same id as its TodoList.
 */
public class TodoListDetails {

    private String id;
    /**
     * Nullable; stored as TEXT and left NULL when unset.
     */
    private String title;
    private Long edited;
    private Long received;

    public TodoListDetails() {
    }

    public TodoListDetails(String id) {
        this.id = id;
    }

    public TodoListDetails(String id, String title, Long edited, Long received) {
        this.id = id;
        this.title = title;
        this.edited = edited;
        this.received = received;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

}
