/*
 * Holds one row of guidebook_event_location, pairing an event id with a location id, with no key
 * of its own. GuideEventLocationDao hands it a session when it attaches the entity. That session
 * lets getLocation fetch the GuideLocation lazily, and lets delete, update and refresh pass
 * through to the DAO.
 */
package com.sydato.android.guide;

import de.greenrobot.dao.DaoException;

/**
 * Links a session to one of its locations.
 */
public class GuideEventLocation {

    private Long eventId;
    private Long locationId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GuideEventLocationDao myDao;

    private GuideLocation location;
    /**
     * The location id the cached location was loaded for. getLocation compares it with locationId
     * to tell whether the cache is stale.
     */
    private Long location__resolvedKey;

    public GuideEventLocation() {
    }

    public GuideEventLocation(Long eventId, Long locationId) {
        this.eventId = eventId;
        this.locationId = locationId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Both fields stay null when the DAO was built without a session. In that case
        // getLocation, delete, update and refresh all throw DaoException.
        myDao = daoSession != null ? daoSession.getGuideEventLocationDao() : null;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    /** To-one relationship, resolved on first access. */
    public GuideLocation getLocation() {
        Long __key = this.locationId;
        // Reloads when nothing has been resolved yet or locationId has changed since; for example,
        // if the cache was resolved for 5 and setLocationId(7) was called. A null resolved key
        // always counts as unresolved, so a null locationId triggers a load on every call.
        if (location__resolvedKey == null || !location__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GuideLocation locationNew = daoSession.getGuideLocationDao().load(__key);
            // Writes the loaded object and its key as one step under the instance lock, the same
            // lock setLocation takes.
            synchronized (this) {
                location = locationNew;
                location__resolvedKey = __key;
            }
        }
        return location;
    }

    public void setLocation(GuideLocation location) {
        synchronized (this) {
            this.location = location;
            locationId = location == null ? null : location.getId();
            // Marks the given object as already resolved, so the next getLocation returns it
            // without a database load as long as its id is non-null.
            location__resolvedKey = locationId;
        }
    }

    /**
     * delete, update and refresh all need the entity to have been attached by
     * GuideEventLocationDao with a session; otherwise they throw before touching the database.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
