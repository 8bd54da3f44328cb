/*
 * Plain mutable record for one alert row, read and written by MysAlertDao in the same order as the
 * full constructor's parameters. Every field is boxed or a String so null can stand for an SQL
 * NULL; no value is checked or defaulted here.
 */
package com.sydato.android;

/**
 * Legacy event reminder kept for schedule-synced guides; SyncDbMigrator moves these into MyScheduleItem.
 */
public class MysAlert {

    /**
     * Key stored in the _id column; null until an insert assigns it.
     */
    private Long id;
    private String productIdentifier;
    /**
     * The event id and start are kept as text; nothing here parses them.
     */
    private String eventIdString;
    private String eventTitle;
    private String eventLocalStartString;
    private Integer alertTime;

    public MysAlert() {
    }

    /**
     * All fields other than the key stay null.
     */
    public MysAlert(Long id) {
        this.id = id;
    }

    /**
     * Parameter order mirrors the MYS_ALERT column order used by MysAlertDao.readEntity.
     */
    public MysAlert(Long id, String productIdentifier, String eventIdString, String eventTitle, String eventLocalStartString, Integer alertTime) {
        this.id = id;
        this.productIdentifier = productIdentifier;
        this.eventIdString = eventIdString;
        this.eventTitle = eventTitle;
        this.eventLocalStartString = eventLocalStartString;
        this.alertTime = alertTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getEventIdString() {
        return eventIdString;
    }

    public void setEventIdString(String eventIdString) {
        this.eventIdString = eventIdString;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getEventLocalStartString() {
        return eventLocalStartString;
    }

    public void setEventLocalStartString(String eventLocalStartString) {
        this.eventLocalStartString = eventLocalStartString;
    }

    public Integer getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(Integer alertTime) {
        this.alertTime = alertTime;
    }

}
