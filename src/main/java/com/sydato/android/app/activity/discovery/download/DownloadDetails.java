package com.sydato.android.app.activity.discovery.download;

import com.sydato.android.model.GuideDetails;
import com.sydato.android.model.Venue;

import java.util.Date;

/**
 * What the download screen knows of a guide: its details when the caller had them, plus the
 * redeem code and the link it was opened with.
 */
public class DownloadDetails implements GuideDetails {

    private Long id;
    private String productIdentifier;
    private String name;
    private Venue venue;
    private Date startDate;
    private Date endDate;
    private String image;
    private Long ownerId;
    private String code;
    private String launchUri;

    public void transferFrom(GuideDetails details) {
        id = details.getId();
        productIdentifier = details.getProductIdentifier();
        name = details.getName();
        venue = details.getVenue();
        startDate = details.getStartDate();
        endDate = details.getEndDate();
        image = details.getImage();
        ownerId = details.getOwnerId();
    }

    @Override public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override public String getProductIdentifier() {
        return productIdentifier;
    }

    @Override public String getName() {
        return name;
    }

    @Override public Venue getVenue() {
        return venue;
    }

    @Override public Date getStartDate() {
        return startDate;
    }

    @Override public Date getEndDate() {
        return endDate;
    }

    @Override public String getImage() {
        return image;
    }

    @Override public Long getOwnerId() {
        return ownerId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLaunchUri() {
        return launchUri;
    }

    public void setLaunchUri(String launchUri) {
        this.launchUri = launchUri;
    }
}
