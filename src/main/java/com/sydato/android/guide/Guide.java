/*
 * Plain data holder for one guide row: seventeen nullable fields, each with a getter and a setter,
 * and no logic or validation in any accessor.
 */
package com.sydato.android.guide;

/**
 * The single guide row of a guide bundle (read raw by GuideSummary).
 */
public class Guide {

    /**
     * Every field is boxed or a String, so each column, id included, can be null; a caller
     * unboxing rank or a version into an int must check for null first.
     */
    private Long id;
    private Integer themeId;
    private String productIdentifier;
    private String name;
    private String description;
    private String image;
    private String icon;
    private String url;
    private Integer rank;
    private Integer guideVersion;
    private Integer bundleVersion;
    /**
     * The three dates are kept as text exactly as given; nothing here parses them or applies the
     * timezone.
     */
    private String updateDate;
    private String startDate;
    private String endDate;
    private String timezone;
    private String shortName;
    private Integer ownerId;

    /**
     * Leaves every field null.
     */
    public Guide() {
    }

    /**
     * Sets only id; every other field stays null until its setter is called.
     */
    public Guide(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order, and many neighbours share a type (name, description, image,
     * icon and url are five Strings in a row), so swapped arguments compile without complaint.
     */
    public Guide(Long id, Integer themeId, String productIdentifier, String name, String description, String image, String icon, String url, Integer rank, Integer guideVersion, Integer bundleVersion, String updateDate, String startDate, String endDate, String timezone, String shortName, Integer ownerId) {
        this.id = id;
        this.themeId = themeId;
        this.productIdentifier = productIdentifier;
        this.name = name;
        this.description = description;
        this.image = image;
        this.icon = icon;
        this.url = url;
        this.rank = rank;
        this.guideVersion = guideVersion;
        this.bundleVersion = bundleVersion;
        this.updateDate = updateDate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.timezone = timezone;
        this.shortName = shortName;
        this.ownerId = ownerId;
    }

    public Long getId() {
        return id;
    }

    /**
     * Setters change only this object; it holds no DAO or session reference, so nothing reaches
     * the database until a DAO saves it.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Integer getThemeId() {
        return themeId;
    }

    public void setThemeId(Integer themeId) {
        this.themeId = themeId;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getGuideVersion() {
        return guideVersion;
    }

    public void setGuideVersion(Integer guideVersion) {
        this.guideVersion = guideVersion;
    }

    public Integer getBundleVersion() {
        return bundleVersion;
    }

    public void setBundleVersion(Integer bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Any string is accepted; nothing checks that it names a valid time zone.
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public Integer getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

}
