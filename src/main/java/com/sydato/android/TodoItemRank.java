package com.sydato.android;

/**
 * Position of a to-do item in its list (same id as the item).
 */
public class TodoItemRank {

    private String id;
    private Integer rank;
    private Long edited;
    private Long received;

    public TodoItemRank() {
    }

    public TodoItemRank(String id) {
        this.id = id;
    }

    public TodoItemRank(String id, Integer rank, Long edited, Long received) {
        this.id = id;
        this.rank = rank;
        this.edited = edited;
        this.received = received;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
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
