/*
 * Plain mutable record for one schedule entry, filled and persisted by MyScheduleItemDao, whose
 * column order follows the constructor's parameter order. Every field is boxed so that null can
 * stand for an SQL NULL column; nothing here validates or defaults a value.
 */
package com.sydato.android;

/**
 * A session on the user's schedule; the id is the guide event id, prior the reminder lead in millis
 * and status the registration state.
 */
public class MyScheduleItem {

    /**
     * Primary key in MY_SCHEDULE_ITEM; when it is null at insert, the database assigns one and the
     * DAO writes it back here.
     */
    private Long id;
    private Integer guideId;
    private Long prior;
    private Boolean hidden;
    private Integer status;
    private Long edited;
    private Long received;

    public MyScheduleItem() {
    }

    /**
     * Leaves every field but the key null.
     */
    public MyScheduleItem(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the table's column order, which MyScheduleItemDao.readEntity relies
     * on.
     */
    public MyScheduleItem(Long id, Integer guideId, Long prior, Boolean hidden, Integer status, Long edited, Long received) {
        this.id = id;
        this.guideId = guideId;
        this.prior = prior;
        this.hidden = hidden;
        this.status = status;
        this.edited = edited;
        this.received = received;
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

    public Long getPrior() {
        return prior;
    }

    public void setPrior(Long prior) {
        this.prior = prior;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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
