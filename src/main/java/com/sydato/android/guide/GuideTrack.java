package com.sydato.android.guide;

/**
 * A schedule track; hexValue is its colour, e.g. "#FF8800".
 */
public class GuideTrack {

    private Long id;
    private Integer guideId;
    private String name;
    private String hexValue;
    private String image;
    private Boolean deleted;
    private Integer rank;

    public GuideTrack() {
    }

    public GuideTrack(Long id) {
        this.id = id;
    }

    public GuideTrack(Long id, Integer guideId, String name, String hexValue, String image, Boolean deleted, Integer rank) {
        this.id = id;
        this.guideId = guideId;
        this.name = name;
        this.hexValue = hexValue;
        this.image = image;
        this.deleted = deleted;
        this.rank = rank;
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

    public String getHexValue() {
        return hexValue;
    }

    public void setHexValue(String hexValue) {
        this.hexValue = hexValue;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

}
