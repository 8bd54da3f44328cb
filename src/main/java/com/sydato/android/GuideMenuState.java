/*
 * Plain data holder for one GUIDE_MENU_STATE row, stored and loaded by GuideMenuStateDao, with a
 * nullable wrapper for every column.
 */
package com.sydato.android;

/**
 * Which menu folder and item were last open in a guide.
 */
public class GuideMenuState {

    /**
     * Null until the first insert, when GuideMenuStateDao copies in the row id SQLite assigns.
     */
    private Long id;
    /**
     * GuideMenuStateDao writes this into an INTEGER column but reads it back with getInt, so
     * values must stay within int range to come back intact.
     */
    private Integer guideId;
    private String userId;
    private Long currentFolderId;
    private Long selectedMenuItemId;

    public GuideMenuState() {
    }

    public GuideMenuState(Long id) {
        this.id = id;
    }

    public GuideMenuState(Long id, Integer guideId, String userId, Long currentFolderId, Long selectedMenuItemId) {
        this.id = id;
        this.guideId = guideId;
        this.userId = userId;
        this.currentFolderId = currentFolderId;
        this.selectedMenuItemId = selectedMenuItemId;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getCurrentFolderId() {
        return currentFolderId;
    }

    public void setCurrentFolderId(Long currentFolderId) {
        this.currentFolderId = currentFolderId;
    }

    public Long getSelectedMenuItemId() {
        return selectedMenuItemId;
    }

    public void setSelectedMenuItemId(Long selectedMenuItemId) {
        this.selectedMenuItemId = selectedMenuItemId;
    }

}
