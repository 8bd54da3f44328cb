/*
 * Holder for one guidebook_tourmediatrack row: an id, the owning tourId and a name, all nullable.
 * GuideTourMediaTrackDao copies them to and from the table.
 */
package com.sydato.android.guide;

/**
 * An audio track of a tour; its media rows play at stops or on the way.
 */
public class GuideTourMediaTrack {

    private Long id;
    private Long tourId;
    private String name;

    public GuideTourMediaTrack() {
    }

    public GuideTourMediaTrack(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow the column order in which GuideTourMediaTrackDao.readEntity passes
     * them.
     */
    public GuideTourMediaTrack(Long id, Long tourId, String name) {
        this.id = id;
        this.tourId = tourId;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTourId() {
        return tourId;
    }

    public void setTourId(Long tourId) {
        this.tourId = tourId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
