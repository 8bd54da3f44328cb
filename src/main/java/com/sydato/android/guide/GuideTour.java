/*
 * Mutable holder for one tour: its id, the owning guideId, six display strings (name, description,
 * headline, headlineDescription, cover and concludingMessage) and two conclusion menu item ids.
 * GuideTourDao copies every field to and from the guidebook_tour table. Every field is boxed or a
 * String, so any of them can be null, just as every column can be NULL.
 */
package com.sydato.android.guide;

/**
 * A guided tour; its conclusion may offer two menu items as actions.
 */
public class GuideTour {

    /**
     * A Long to match the INTEGER PRIMARY KEY column; it stays null until it is set, or until
     * GuideTourDao inserts the row and writes the rowid back.
     */
    private Long id;
    private Integer guideId;
    private String name;
    private String description;
    private String headline;
    private String headlineDescription;
    private String cover;
    private String concludingMessage;
    /**
     * These ids are Integer, not Long, and are stored in conclusion_action_menuitem_id_1 and _2;
     * each can be null on its own, and nothing here requires slot 1 to be filled before slot 2.
     */
    private Integer conclusionActionMenuItemId1;
    private Integer conclusionActionMenuItemId2;

    public GuideTour() {
    }

    /**
     * Sets only id; all other fields stay null.
     */
    public GuideTour(Long id) {
        this.id = id;
    }

    /**
     * The parameters follow the table's column order, with id first and the two menu item ids
     * last. GuideTourDao.readEntity passes columns by position, so reordering these parameters
     * would silently swap values of the same type, such as name and description.
     */
    public GuideTour(Long id, Integer guideId, String name, String description, String headline, String headlineDescription, String cover, String concludingMessage, Integer conclusionActionMenuItemId1, Integer conclusionActionMenuItemId2) {
        this.id = id;
        this.guideId = guideId;
        this.name = name;
        this.description = description;
        this.headline = headline;
        this.headlineDescription = headlineDescription;
        this.cover = cover;
        this.concludingMessage = concludingMessage;
        this.conclusionActionMenuItemId1 = conclusionActionMenuItemId1;
        this.conclusionActionMenuItemId2 = conclusionActionMenuItemId2;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getHeadlineDescription() {
        return headlineDescription;
    }

    public void setHeadlineDescription(String headlineDescription) {
        this.headlineDescription = headlineDescription;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getConcludingMessage() {
        return concludingMessage;
    }

    public void setConcludingMessage(String concludingMessage) {
        this.concludingMessage = concludingMessage;
    }

    public Integer getConclusionActionMenuItemId1() {
        return conclusionActionMenuItemId1;
    }

    public void setConclusionActionMenuItemId1(Integer conclusionActionMenuItemId1) {
        this.conclusionActionMenuItemId1 = conclusionActionMenuItemId1;
    }

    public Integer getConclusionActionMenuItemId2() {
        return conclusionActionMenuItemId2;
    }

    public void setConclusionActionMenuItemId2(Integer conclusionActionMenuItemId2) {
        this.conclusionActionMenuItemId2 = conclusionActionMenuItemId2;
    }

}
