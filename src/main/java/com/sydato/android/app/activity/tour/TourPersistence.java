/*
 * Reads one guide's tour data from greenDAO tables through six DAOs taken from a DaoSession when
 * the object is built: tours, their stops ordered by rank, stop points, stop images, and media
 * reached through a tour's media track. Media lookups take two steps: the tour's track with the
 * lowest id is found first, then media rows are filtered by that track's id. The three
 * stop-reading queries catch SQLiteException, log it to Crashlytics and return an empty list or
 * null. The single-media lookup catches IllegalArgumentException the same way, and the remaining
 * queries pass exceptions to the caller. The DAO references are the only state.
 */
package com.sydato.android.app.activity.tour;

import android.database.sqlite.SQLiteException;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideTour;
import com.sydato.android.guide.GuideTourDao;
import com.sydato.android.guide.GuideTourMedia;
import com.sydato.android.guide.GuideTourMediaDao;
import com.sydato.android.guide.GuideTourMediaTrack;
import com.sydato.android.guide.GuideTourMediaTrackDao;
import com.sydato.android.guide.GuideTourStop;
import com.sydato.android.guide.GuideTourStopDao;
import com.sydato.android.guide.GuideTourStopImage;
import com.sydato.android.guide.GuideTourStopImageDao;
import com.sydato.android.guide.GuideTourStopPoint;
import com.sydato.android.guide.GuideTourStopPointDao;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TourPersistence {

    private final GuideTourDao guideTourDao;
    private final GuideTourStopDao guideTourStopDao;
    private final GuideTourStopPointDao guideTourStopPointDao;
    private final GuideTourMediaDao guideTourMediaDao;
    private final GuideTourMediaTrackDao guideTourMediaTrackDao;
    private final GuideTourStopImageDao guideTourStopImageDao;

    /**
     * Each DAO is fetched once from the given session, and every query below reads through that
     * session's DAOs.
     */
    public TourPersistence(DaoSession guideSession) {
        guideTourDao = guideSession.getGuideTourDao();
        guideTourStopDao = guideSession.getGuideTourStopDao();
        guideTourStopPointDao = guideSession.getGuideTourStopPointDao();
        guideTourMediaDao = guideSession.getGuideTourMediaDao();
        guideTourMediaTrackDao = guideSession.getGuideTourMediaTrackDao();
        guideTourStopImageDao = guideSession.getGuideTourStopImageDao();
    }

    /**
     * limit(1) caps the result at one row, so the returned list is empty when the guide has no
     * tour and holds a single id otherwise.
     */
    public List<Long> getTourIds(long guideId) {
        List<GuideTour> tours = guideTourDao.queryBuilder()
                .where(GuideTourDao.Properties.GuideId.eq(guideId))
                .limit(1)
                .list();

        List<Long> tourIds = new ArrayList<Long>();
        for (GuideTour tour : tours) {
            tourIds.add(tour.getId());
        }

        return tourIds;
    }

    /**
     * Returns null when no tour row has this id.
     */
    public GuideTour getGuideTour(long tourId) {
        return guideTourDao.queryBuilder().where(GuideTourDao.Properties.Id.eq(tourId)).unique();
    }

    /**
     * Returns every tour row in the table, with no guide filter and no ordering.
     */
    public List<GuideTour> getGuideTours() {
        return guideTourDao.queryBuilder().list();
    }

    /**
     * Stops come back in ascending rank, so list order follows tour order. On SQLiteException the
     * error is logged and an immutable empty list is returned, so callers see "no stops" rather
     * than an exception.
     */
    public List<GuideTourStop> getTourStops(long tourId) {
        List<GuideTourStop> stops;
        try {
            stops = guideTourStopDao.queryBuilder()
                    .where(GuideTourStopDao.Properties.TourId.eq(tourId))
                    .orderAsc(GuideTourStopDao.Properties.Rank)
                    .list();
        } catch (SQLiteException ex) {
            Crashlytics.logException(ex);
            stops = Collections.emptyList();
        }

        return stops;
    }

    /**
     * Rank is a float compared by exact equality, so the caller must pass the value as stored. For
     * example, 2.0f matches only a stop stored with rank 2.0. The method returns null when nothing
     * matches or when the query throws SQLiteException, which is logged.
     */
    public GuideTourStop getTourStopByRank(long tourId, float rank) {
        GuideTourStop guideTourStop = null;
        try {
            List<GuideTourStop> stops = guideTourStopDao.queryBuilder()
                    .where(
                        GuideTourStopDao.Properties.TourId.eq(tourId),
                        GuideTourStopDao.Properties.Rank.eq(rank)
                    )
                    .orderAsc(GuideTourStopDao.Properties.Rank)
                    .limit(1)
                    .list();

            guideTourStop = stops.isEmpty() ? null : stops.get(0);

        } catch (SQLiteException ex) {
            Crashlytics.logException(ex);
        }

        return guideTourStop;
    }

    /**
     * A null result covers both "no stop with this id" and "the query threw SQLiteException"
     * (logged), so callers cannot tell the two apart.
     */
    public GuideTourStop getTourStop(long tourStopId) {
        GuideTourStop guideTourStop = null;
        try {
            guideTourStop = guideTourStopDao.queryBuilder()
                    .where(GuideTourStopDao.Properties.Id.eq(tourStopId))
                    .unique();
        } catch (SQLiteException ex) {
            Crashlytics.logException(ex);
        }

        return guideTourStop;
    }

    /**
     * Points of one stop in ascending rank. This method does not catch exceptions.
     */
    public List<GuideTourStopPoint> getTourStopPoints(long tourStopId) {
        return guideTourStopPointDao.queryBuilder()
                .where(GuideTourStopPointDao.Properties.StopId.eq(tourStopId))
                .orderAsc(GuideTourStopPointDao.Properties.Rank)
                .list();
    }

    /**
     * Only the tour's first track (lowest id) is consulted, so media on any other track of the
     * same tour is never returned. When the tour has no track, an immutable empty list is returned
     * without querying media.
     */
    public List<GuideTourMedia> getTourMedia(long tourId) {
        List<GuideTourMediaTrack> tracks = guideTourMediaTrackDao.queryBuilder()
                .where(GuideTourMediaTrackDao.Properties.TourId.eq(tourId))
                .orderAsc(GuideTourMediaTrackDao.Properties.Id)
                .limit(1)
                .list();

        GuideTourMediaTrack track = tracks.isEmpty() ? null : tracks.get(0);
        // -1 is only a placeholder: the track != null guard below keeps it out of every query.
        long trackId = -1;
        if (track != null) {
            trackId = track.getId();
        }

        List<GuideTourMedia> media;
        if (track != null) {
            media = guideTourMediaDao.queryBuilder()
                    .where(GuideTourMediaDao.Properties.TrackId.eq(trackId))
                    .list();
        } else {
            media = Collections.emptyList();
        }

        return media;
    }

    /**
     * Returns one media item for a stop on the tour's first track whose playsEnroute flag matches,
     * taking the lowest id when several match. Rows tied to a stop point are excluded. The result
     * is null when there is no track, no matching row, or an IllegalArgumentException while
     * building or running the query.
     */
    public GuideTourMedia getTourMedia(long tourId, long stopId, boolean playsEnroute) {
        List<GuideTourMediaTrack> tracks = guideTourMediaTrackDao.queryBuilder()
                .where(GuideTourMediaTrackDao.Properties.TourId.eq(tourId))
                .orderAsc(GuideTourMediaTrackDao.Properties.Id)
                .limit(1)
                .list();

        GuideTourMediaTrack track = tracks.isEmpty() ? null : tracks.get(0);
        long trackId = -1;
        if (track != null) {
            trackId = track.getId();
        }

        if (track != null) {
            try {

                QueryBuilder<GuideTourMedia> queryBuilder = guideTourMediaDao.queryBuilder();
                // Only rows whose TourStopPointId is null or below 0 pass this condition; for
                // example, a row with -1 or null passes, while one with 5 is rejected.
                WhereCondition noMediaStopPointExists =  queryBuilder.or(
                        GuideTourMediaDao.Properties.TourStopPointId.isNull(),
                        GuideTourMediaDao.Properties.TourStopPointId.lt(0));
                List<GuideTourMedia> media = queryBuilder
                                                .where(GuideTourMediaDao.Properties.TrackId.eq(trackId),
                                                        GuideTourMediaDao.Properties.TourStopId.eq(stopId),
                                                        GuideTourMediaDao.Properties.PlaysEnroute.eq(playsEnroute),
                                                        noMediaStopPointExists)
                                                .orderAsc(GuideTourMediaDao.Properties.Id)
                                                .limit(1)
                                                .list();

                return media.isEmpty() ? null : media.get(0);
            } catch (IllegalArgumentException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Images of one stop in ascending rank, with no exception handling.
     */
    public List<GuideTourStopImage> getTourStopImages(long tourStopId) {
        return guideTourStopImageDao.queryBuilder()
                .where(GuideTourStopImageDao.Properties.StopId.eq(tourStopId))
                .orderAsc(GuideTourStopImageDao.Properties.Rank)
                .list();
    }

    /**
     * Uses the same StopId filter as getTourStopImages, so the count equals the size of that list.
     */
    public long getTourStopImagesCount(long tourStopId) {
        return guideTourStopImageDao.queryBuilder()
                .where(GuideTourStopImageDao.Properties.StopId.eq(tourStopId))
                .orderAsc(GuideTourStopImageDao.Properties.Rank)
                .count();
    }
}
