/*
 * Data holder for one album photo with every field boxed, so any field can be null when absent.
 * Nothing here persists the object or links it to other types; callers fill it through the setters
 * and read it back through the getters.
 */
package com.sydato.android.appguidedatabase;

/**
 * A photo of a guide album as the photo API returns it (sizes are image urls); rowPosition is
 * the row an album view placed it in.
 */
public class GuidePhoto {

    /**
     * Boxed types throughout. Unboxing a null likeCount, isLiked or rowPosition into a primitive
     * throws NullPointerException.
     */
    private Long id;
    private Long albumId;
    private String caption;
    private String username;
    private String userAvatar;
    private String userGender;
    private Integer likeCount;
    /**
     * The accessors take the field's name as it stands: getIsLiked and setIsLiked.
     */
    private Boolean isLiked;
    /**
     * Stored as a Long; this class fixes no unit for it.
     */
    private Long uploaded;
    private String url;
    private String large;
    private String medium;
    private String small;
    private String thumbnail;
    /**
     * Set only by callers; this class never computes it.
     */
    private Integer rowPosition;

    public GuidePhoto() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Boolean getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(Boolean isLiked) {
        this.isLiked = isLiked;
    }

    public Long getUploaded() {
        return uploaded;
    }

    public void setUploaded(Long uploaded) {
        this.uploaded = uploaded;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Integer getRowPosition() {
        return rowPosition;
    }

    public void setRowPosition(Integer rowPosition) {
        this.rowPosition = rowPosition;
    }

}
