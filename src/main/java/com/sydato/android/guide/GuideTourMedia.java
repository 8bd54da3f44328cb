/*
 * Persistent entity for one media row. It holds three nullable foreign keys (tour stop, stop point
 * and track) plus a media string, an enroute flag and a file size. Each relationship getter loads
 * its target through the DaoSession given to __setDaoSession and caches it with the key it was
 * loaded for. Each relationship setter keeps the cached object, its id field and that key in step.
 * delete, update and refresh go through this entity's own DAO, so the session must be attached
 * first or they throw DaoException.
 */
package com.sydato.android.guide;

import de.greenrobot.dao.DaoException;

public class GuideTourMedia {

    private Long id;
    private Long tourStopId;
    private Long tourStopPointId;
    private Long trackId;
    private String media;
    private Boolean playsEnroute;
    private Integer fileSize;


    /**
     * Transient, so not part of the persisted state; both stay null until __setDaoSession runs
     * with a non-null session.
     */
    private transient DaoSession daoSession;
    private transient GuideTourMediaDao myDao;
    /**
     * Each resolved key records the foreign key value its cached object was loaded for. When the
     * id field later differs, the getter loads again; for example, after the stop for key 5 is
     * cached, setTourStopId(7) makes the next getGuideTourStop load key 7.
     */
    private Long tourStop__resolvedKey;
    private Long guideTourStopPoint__resolvedKey;
    private Long tour__resolvedKey;
    private GuideTourStop tourStop;
    private GuideTourStopPoint guideTourStopPoint;
    private GuideTourMediaTrack tour;

    public GuideTourMedia() {
    }

    public GuideTourMedia(Long id) {
        this.id = id;
    }

    /**
     * Builds the entity from all column values without attaching a session, so relationship
     * getters throw until __setDaoSession is called.
     */
    public GuideTourMedia(Long id, Long tourStopId, Long tourStopPointId, Long trackId, String media, Boolean playsEnroute, Integer fileSize) {
        this.id = id;
        this.tourStopId = tourStopId;
        this.tourStopPointId = tourStopPointId;
        this.trackId = trackId;
        this.media = media;
        this.playsEnroute = playsEnroute;
        this.fileSize = fileSize;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, so later delete, update or refresh calls throw.
        myDao = daoSession != null ? daoSession.getGuideTourMediaDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTourStopId() {
        return tourStopId;
    }

    public void setTourStopId(Long tourStopId) {
        this.tourStopId = tourStopId;
    }

    public Long getTourStopPointId() {
        return tourStopPointId;
    }

    public void setTourStopPointId(Long tourStopPointId) {
        this.tourStopPointId = tourStopPointId;
    }

    public Long getTrackId() {
        return trackId;
    }

    public void setTrackId(Long trackId) {
        this.trackId = trackId;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public Boolean getPlaysEnroute() {
        return playsEnroute;
    }

    public void setPlaysEnroute(Boolean playsEnroute) {
        this.playsEnroute = playsEnroute;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public GuideTourStop getGuideTourStop() {
        Long __key = this.tourStopId;
        // A null resolved key never counts as cached, so while tourStopId is null every call goes
        // back to the DAO.
        if (tourStop__resolvedKey == null || !tourStop__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GuideTourStopDao targetDao = daoSession.getGuideTourStopDao();
            // The load runs outside the lock; only the paired assignment of object and key is
            // synchronized, so readers never see one updated without the other.
            GuideTourStop tourStopNew = targetDao.load(__key);
            synchronized (this) {
                tourStop = tourStopNew;
            	tourStop__resolvedKey = __key;
            }
        }
        return tourStop;
    }

    public void setGuideTourStop(GuideTourStop tourStop) {
        synchronized (this) {
            this.tourStop = tourStop;
            // The id comes from the given object; passing null clears both the id and the resolved
            // key.
            tourStopId = tourStop == null ? null : tourStop.getId();
            tourStop__resolvedKey = tourStopId;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public GuideTourStopPoint getGuideTourStopPoint() {
        Long __key = this.tourStopPointId;
        // Same caching rule as getGuideTourStop, keyed by tourStopPointId.
        if (guideTourStopPoint__resolvedKey == null || !guideTourStopPoint__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GuideTourStopPointDao targetDao = daoSession.getGuideTourStopPointDao();
            GuideTourStopPoint guideTourStopPointNew = targetDao.load(__key);
            synchronized (this) {
                guideTourStopPoint = guideTourStopPointNew;
            	guideTourStopPoint__resolvedKey = __key;
            }
        }
        return guideTourStopPoint;
    }

    public void setGuideTourStopPoint(GuideTourStopPoint guideTourStopPoint) {
        synchronized (this) {
            this.guideTourStopPoint = guideTourStopPoint;
            tourStopPointId = guideTourStopPoint == null ? null : guideTourStopPoint.getId();
            guideTourStopPoint__resolvedKey = tourStopPointId;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public GuideTourMediaTrack getGuideTourMediaTrack() {
        Long __key = this.trackId;
        // Same caching rule, keyed by trackId and stored in the tour fields.
        if (tour__resolvedKey == null || !tour__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GuideTourMediaTrackDao targetDao = daoSession.getGuideTourMediaTrackDao();
            GuideTourMediaTrack tourNew = targetDao.load(__key);
            synchronized (this) {
                tour = tourNew;
            	tour__resolvedKey = __key;
            }
        }
        return tour;
    }

    public void setGuideTourMediaTrack(GuideTourMediaTrack tour) {
        synchronized (this) {
            this.tour = tour;
            // Passing null clears trackId and tour__resolvedKey together.
            trackId = tour == null ? null : tour.getId();
            tour__resolvedKey = trackId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails fast on a detached entity instead of dereferencing a null DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
