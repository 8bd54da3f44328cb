/*
 * Holds one schedule event row as GuideEventDao loads and saves it, with a nullable wrapper field
 * for each column, plus derived Joda time values that are never stored. setLocalDates parses the
 * three time strings into LocalDateTime fields. setInterval, or setDates, then anchors those local
 * times in a given zone to build an Interval. The DAO's attachEntity hands over a session through
 * __setDaoSession, and delete, update and refresh work only after that, since each needs myDao.
 * The session fields are transient, so a deserialized copy stays detached until it is attached
 * again.
 */
package com.sydato.android.guide;

import com.sydato.android.app.activity.guide.details.Details;
import com.sydato.android.app.activity.guide.details.session.LimitedEvent;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GuideEvent implements Serializable, Details, LimitedEvent {

    /**
     * Every time string column must match this pattern exactly, seconds included, for
     * parseLocalDateTime to accept it.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Joda formatters are immutable and thread-safe, so one static instance serves all entities
     * and threads.
     */
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern(GuideEvent.FORMAT);

    /**
     * Null until first insert; the DAO then leaves the key column NULL and writes the row id that
     * SQLite assigns back into this field.
     */
    private Long id;
    private Integer guideId;
    private String importId;
    private String name;
    private String description;
    private String imageString;
    private Boolean allowRating;
    private Boolean allowAdd;
    private Boolean deleted;
    private String lastUpdatedString;
    private String locationString;
    private String linkString;
    /**
     * Raw start and end times as stored, in the FORMAT pattern with no zone; these are the only
     * source for localStartTime and localEndTime.
     */
    private String localStartTimeString;
    private String localEndTimeString;
    private String tracks;
    private Integer rank;
    private Boolean allDay;
    private Integer maxCapacity;
    private Integer registeredAttendees;
    private Boolean waitlist;
    private Boolean requireLogin;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GuideEventDao myDao;

    /**
     * Derived and not stored: only setInterval fills it, so a freshly loaded entity has null here
     * until setDates or setInterval runs.
     */
    private Interval interval;
    /**
     * Cached parse results of the matching string fields; no database column backs them, so they
     * must be rebuilt after each load.
     */
    private LocalDateTime localStartTime;
    private LocalDateTime localEndTime;
    /**
     * Registration start in the same FORMAT, stored in the last column and parsed by
     * setLocalDates.
     */
    private String localRegistrationStartTimeString;
    private LocalDateTime localRegistrationStartTime;

    public GuideEvent() {}

    public GuideEvent(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the column order of GuideEventDao.Properties, and the DAO's
     * readEntity passes cursor values in exactly this order.
     */
    public GuideEvent(Long id, Integer guideId, String importId, String name, String description, String imageString, Boolean allowRating, Boolean allowAdd, Boolean deleted, String lastUpdatedString, String locationString, String linkString, String localStartTimeString, String localEndTimeString, String tracks, Integer rank, Boolean allDay, Integer maxCapacity, Integer registeredAttendees, Boolean waitlist, Boolean requireLogin, String localRegistrationStartTimeString) {
        this.id = id;
        this.guideId = guideId;
        this.importId = importId;
        this.name = name;
        this.description = description;
        this.imageString = imageString;
        this.allowRating = allowRating;
        this.allowAdd = allowAdd;
        this.deleted = deleted;
        this.lastUpdatedString = lastUpdatedString;
        this.locationString = locationString;
        this.linkString = linkString;
        this.localStartTimeString = localStartTimeString;
        this.localEndTimeString = localEndTimeString;
        this.tracks = tracks;
        this.rank = rank;
        this.allDay = allDay;
        this.maxCapacity = maxCapacity;
        this.registeredAttendees = registeredAttendees;
        this.waitlist = waitlist;
        this.requireLogin = requireLogin;
        this.localRegistrationStartTimeString = localRegistrationStartTimeString;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which leaves the entity detached so delete, update and
        // refresh throw.
        myDao = daoSession != null ? daoSession.getGuideEventDao() : null;
    }

    
    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    
    @Override
    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    
    @Override
    public String getImportId() {
        return importId;
    }

    public void setImportId(String importId) {
        this.importId = importId;
    }

    
    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    
    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    
    @Override
    public String getImageString() {
        return imageString;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    
    @Override
    public Boolean getAllowRating() {
        return allowRating;
    }

    public void setAllowRating(Boolean allowRating) {
        this.allowRating = allowRating;
    }

    @Override
    public Boolean getAllowAdd() {
        return allowAdd;
    }

    public void setAllowAdd(Boolean allowAdd) {
        this.allowAdd = allowAdd;
    }

    
    @Override
    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    
    @Override
    public String getLastUpdatedString() {
        return lastUpdatedString;
    }

    public void setLastUpdatedString(String lastUpdatedString) {
        this.lastUpdatedString = lastUpdatedString;
    }

    
    @Override
    public String getLocationString() {
        return locationString;
    }

    public void setLocationString(String locationString) {
        this.locationString = locationString;
    }

    
    @Override
    public String getLinkString() {
        return linkString;
    }

    public void setLinkString(String linkString) {
        this.linkString = linkString;
    }

    public String getLocalStartTimeString() {
        return localStartTimeString;
    }

    public void setLocalStartTimeString(String localStartTimeString) {
        this.localStartTimeString = localStartTimeString;
    }

    public String getLocalEndTimeString() {
        return localEndTimeString;
    }

    public void setLocalEndTimeString(String localEndTimeString) {
        this.localEndTimeString = localEndTimeString;
    }

    public String getTracks() {
        return tracks;
    }

    public void setTracks(String tracks) {
        this.tracks = tracks;
    }

    
    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    
    public Boolean getAllDay() {
        return allDay;
    }

    public void setAllDay(Boolean allDay) {
        this.allDay = allDay;
    }

    
    @Override
    public Integer getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(Integer maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    
    @Override
    public Integer getRegisteredAttendees() {
        return registeredAttendees;
    }

    public void setRegisteredAttendees(Integer registeredAttendees) {
        this.registeredAttendees = registeredAttendees;
    }

    
    @Override
    public Boolean getWaitlist() {
        return waitlist;
    }

    public void setWaitlist(Boolean waitlist) {
        this.waitlist = waitlist;
    }

    
    @Override
    public Boolean getRequireLogin() {
        return requireLogin;
    }

    public void setRequireLogin(Boolean requireLogin) {
        this.requireLogin = requireLogin;
    }

    public String getLocalRegistrationStartTimeString() {
        return localRegistrationStartTimeString;
    }

    public void setLocalRegistrationStartTimeString(String localRegistrationStartTimeString) {
        this.localRegistrationStartTimeString = localRegistrationStartTimeString;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // A detached entity, whether created with new, deserialized, or attached through a DAO
        // built without a session, fails here with greenDAO's DaoException instead of a
        // NullPointerException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    public static LocalDateTime parseLocalDateTime(String localDateTimeString){
        // Joda throws IllegalArgumentException when the text does not fully match FORMAT; the
        // result carries no zone until setInterval applies one.
        return formatter.parseLocalDateTime(localDateTimeString);
    }

    // Changes the local dates and time to refer to an instant in time, given a time zone
    public GuideEvent setDates(DateTimeZone zone) {
        // Delegates wholly to setInterval and returns this, so the call can be chained right after
        // loading.
        setInterval(zone);
        return this;
    }

    public GuideEvent setInterval(DateTimeZone zone) {
        // Parsing runs only while localStartTime is null, so once it is set the cached local times
        // are reused and later edits to the string fields are not reparsed here.
        if (this.localStartTime == null) {
            setLocalDates();
        }

        // The same wall-clock values give different instants in different zones, so the Interval
        // must be rebuilt whenever the zone changes.
        DateTime start = localStartTime.toDateTime(zone);

        DateTime end;
        if (localEndTime == null) {
            // With no usable end the event runs to the start of the next calendar day in the zone:
            // a start at 15:00 on day D gives an interval ending at 00:00 on day D+1, or at the
            // day's first valid instant if midnight does not exist in that zone.
            end = localStartTime.toLocalDate().plusDays(1).toDateTimeAtStartOfDay(zone);
        } else {
            end = localEndTime.toDateTime(zone);
        }

        // Joda's Interval rejects an end earlier than its start; the end check in setLocalDates
        // and the next-day fallback above keep the local end after the local start.
        this.interval = new Interval(start, end);
        return this;
    }

    // Changes the local date and time to be parsed from their String value
    public GuideEvent setLocalDates() {
        // A null string leaves the field as it was rather than clearing it; the end is parsed
        // before the start but compared only once both are set.
        if (localEndTimeString != null) {
            setLocalEndTime(parseLocalDateTime(localEndTimeString));
        }

        if (localStartTimeString != null) {
            setLocalStartTime(parseLocalDateTime(localStartTimeString));
        }

        if (localEndTime != null) {
            // We got an end date, but we need to make sure it actually makes sense (is after the start date)
            if (!localEndTime.isAfter(localStartTime)) {
                // An end equal to or before the start is dropped: with start 10:00 and end 09:00
                // or 10:00, setInterval falls back to the next-day end.
                localEndTime = null;
            }
        }

        // Parsed on its own for getLocalRegistrationStartTime; it plays no part in the interval.
        if (localRegistrationStartTimeString != null) {
            setLocalRegistrationStartTime(parseLocalDateTime(localRegistrationStartTimeString));
        }

        return this;
    }

    public Interval getInterval() {
        return interval;
    }

    public LocalDateTime getLocalStartTime() {
        return localStartTime;
    }

    public void setLocalStartTime(LocalDateTime localStartTime) {
        this.localStartTime = localStartTime;
    }

    public LocalDateTime getLocalEndTime() {
        return localEndTime;
    }

    public void setLocalEndTime(LocalDateTime localEndTime) {
        this.localEndTime = localEndTime;
    }

    @Override
    public LocalDateTime getLocalRegistrationStartTime() {
        return localRegistrationStartTime;
    }

    public void setLocalRegistrationStartTime(LocalDateTime localRegistrationStartTime) {
        this.localRegistrationStartTime = localRegistrationStartTime;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String toString() {
        // String.valueOf on the boxed id gives the text "null" for an entity that has not been
        // saved yet.
        return String.valueOf(id);
    }

}
