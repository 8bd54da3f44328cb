/*
 * Plain mutable record for one task row, persisted by MysTaskDao with columns in the same order as
 * the full constructor's parameters. Fields are boxed or Strings so that null mirrors an SQL NULL;
 * nothing here checks or defaults them.
 */
package com.sydato.android;

/**
 * Legacy to-do task kept for schedule-synced guides; SyncDbMigrator moves these into the to-do list tables.
 */
public class MysTask {

    /**
     * Key in the _id column; stays null until an insert fills it in.
     */
    private Long id;
    private String productIdentifier;
    private String poiIdString;
    private String title;
    /**
     * Stored by the DAO as 1 or 0; null keeps the column NULL.
     */
    private Boolean completed;
    private Integer rank;

    public MysTask() {
    }

    public MysTask(Long id) {
        this.id = id;
    }

    /**
     * Parameter order is the column order MysTaskDao.readEntity passes values in.
     */
    public MysTask(Long id, String productIdentifier, String poiIdString, String title, Boolean completed, Integer rank) {
        this.id = id;
        this.productIdentifier = productIdentifier;
        this.poiIdString = poiIdString;
        this.title = title;
        this.completed = completed;
        this.rank = rank;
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

    public String getPoiIdString() {
        return poiIdString;
    }

    public void setPoiIdString(String poiIdString) {
        this.poiIdString = poiIdString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

}
