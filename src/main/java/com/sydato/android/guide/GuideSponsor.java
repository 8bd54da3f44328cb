/*
 * Nullable value holder for one sponsor: an id, the owning guideId, and image and url strings.
 * GuideSponsorDao reads and writes it.
 */
package com.sydato.android.guide;

/**
 * A sponsor banner of a guide.
 */
public class GuideSponsor {

    private Long id;
    private Integer guideId;
    private String image;
    private String url;

    public GuideSponsor() {
    }

    /**
     * Sets only id; guideId, image and url stay null until they are set.
     */
    public GuideSponsor(Long id) {
        this.id = id;
    }

    /**
     * The argument order follows the table's column order, which GuideSponsorDao.readEntity relies
     * on when it passes cursor values by position.
     */
    public GuideSponsor(Long id, Integer guideId, String image, String url) {
        this.id = id;
        this.guideId = guideId;
        this.image = image;
        this.url = url;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
