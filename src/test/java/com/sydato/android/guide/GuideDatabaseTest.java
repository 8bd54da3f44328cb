/*
 * Builds an in-memory SQLite guide schema through DaoMaster and fills it in setUp with linked
 * places, sessions, a map, a tour and sponsors. The tests read this data back through the
 * generated DAOs, their to-one getters and two persistence helpers. setUp runs before every test
 * and always makes a new database, so no test sees rows left by another. Ids are grouped by kind
 * (locations in the 10s, places in the 20s, sessions in the 30s, the tour in the 50s), so each
 * join row and foreign key can be matched to its target at a glance.
 */
package com.sydato.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.persistence.GuideOptionPersistence;
import com.sydato.android.persistence.SponsorPersistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A guide database made by DaoMaster holds a small guide that the app's readers find again. */
@RunWith(RobolectricTestRunner.class)
public class GuideDatabaseTest {

    /**
     * Reassigned before every test, so it always points at a newly built database.
     */
    private DaoSession session;

    @Before
    public void setUp() {
        // create(null) opens a memory-backed database whose contents go when it is closed, so
        // nothing touches disk.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The second argument is greenDAO's ifNotExists flag; the database is new, so none of the
        // tables exist yet.
        DaoMaster.createAllTables(db, false);
        session = new DaoMaster(db).newSession();

        // The fifth argument is what getMapRef returns: "gmaps" here and "3" for Room 2, which the
        // session test reads back.
        session.getGuideLocationDao().insert(new GuideLocation(10L, "Hall A", null, null, "gmaps", 13.4f, 52.5f, null, "gmaps"));
        session.getGuideLocationDao().insert(new GuideLocation(11L, "Room 2", null, null, "3", null, null, null, "gb-interactive"));
        // The third argument is only the place's location string; the links the first test follows
        // are the GuidePoiLocation rows below.
        session.getGuidePoiDao().insert(poi(20L, "Coffee bar", "10"));
        session.getGuidePoiDao().insert(poi(21L, "Book stand", "11"));
        // Join rows take (place id, location id), so they tie place 20 to Hall A and place 21 to
        // Room 2.
        session.getGuidePoiLocationDao().insert(new GuidePoiLocation(20L, 10L));
        session.getGuidePoiLocationDao().insert(new GuidePoiLocation(21L, 11L));
        // Only the workshop (31) gets a location row, so the lookup for session 31 must return
        // exactly one row.
        session.getGuideEventDao().insert(event(30L, "Keynote", "2026-03-07 09:00:00"));
        session.getGuideEventDao().insert(event(31L, "Workshop", "2026-03-08 14:00:00"));
        session.getGuideEventLocationDao().insert(new GuideEventLocation(31L, 11L));
        session.getGuideMapDao().insert(new GuideMap(40L, "Floor plan", null, "Image", "floor.png", null, 1));

        session.getGuideTourDao().insert(new GuideTour(50L, 7, "Old town", null, null, null, null, null, null, null));
        // Gate is inserted first with rank 1 and Square second with rank 0, so only an explicit
        // ascending order on Rank puts Square first.
        session.getGuideTourStopDao().insert(new GuideTourStop(51L, 50L, "Gate", null, 52.5f, 13.4f, 1));
        session.getGuideTourStopDao().insert(new GuideTourStop(52L, 50L, "Square", null, 52.6f, 13.5f, 0));
        session.getGuideTourMediaTrackDao().insert(new GuideTourMediaTrack(53L, 50L, "English"));
        // Media 54 points at stop 51 and track 53 and leaves the third field null, which is why
        // getGuideTourStopPoint returns null.
        session.getGuideTourMediaDao().insert(new GuideTourMedia(54L, 51L, null, 53L, "gate.mp3", false, 1200));

        // Two sponsors with the same second argument give SponsorPersistence.next something to
        // cycle through.
        session.getGuideSponsorDao().insert(new GuideSponsor(60L, 7, null, null));
        session.getGuideSponsorDao().insert(new GuideSponsor(61L, 7, null, null));
        // A null id lets the DAO assign one. Values are the strings "1" and "0", and no chat row
        // is stored at all.
        session.getGuideOptionDao().insert(new GuideOption(null, "sharing", "1"));
        session.getGuideOptionDao().insert(new GuideOption(null, "allowRating", "0"));
    }

    @Test
    public void placesAndSessionsResolveTheirLocations() {
        List<GuidePoiLocation> poiLocations = session.getGuidePoiLocationDao().queryBuilder()
                .where(GuidePoiLocationDao.Properties.PoiId.eq(20L)).list();
        // Place 20 has only one join row, so get(0) is that row; its to-one getter loads the
        // linked location.
        assertEquals("Hall A", poiLocations.get(0).getLocation().getName());

        List<GuideEventLocation> eventLocations = session.getGuideEventLocationDao().queryBuilder()
                .where(GuideEventLocationDao.Properties.EventId.eq(31L)).list();
        assertEquals(1, eventLocations.size());
        assertEquals("3", eventLocations.get(0).getLocation().getMapRef());
        assertEquals("Workshop", session.getGuideEventDao().load(31L).getName());
        // The poi helper never sets a type, so this checks the value a place has when it is not
        // given one.
        assertEquals(2, session.getGuidePoiDao().load(21L).getType());
    }

    @Test
    public void tourStopsComeInRankOrderAndMediaFindsItsStop() {
        List<GuideTourStop> stops = session.getGuideTourStopDao().queryBuilder()
                .where(GuideTourStopDao.Properties.TourId.eq(50L))
                .orderAsc(GuideTourStopDao.Properties.Rank).list();
        assertEquals("Square", stops.get(0).getName());
        assertEquals("Gate", stops.get(1).getName());

        // unique() returns the single match, and media 54 is the only row on track 53.
        GuideTourMedia media = session.getGuideTourMediaDao().queryBuilder()
                .where(GuideTourMediaDao.Properties.TrackId.eq(53L)).unique();
        assertEquals("Gate", media.getGuideTourStop().getName());
        assertEquals("English", media.getGuideTourMediaTrack().getName());
        assertNull(media.getGuideTourStopPoint());
        // The map row is only checked for being loadable by its key.
        assertEquals("Floor plan", session.getGuideMapDao().load(40L).getName());
    }

    @Test
    public void sponsorsCycleAndOptionsAreRead() {
        SponsorPersistence sponsors = new SponsorPersistence(session);
        // Trace: after 0 (no current sponsor) comes the lowest id, 60; after 60 comes 61; after
        // the last one, 61, it wraps back to 60.
        assertEquals(60L, sponsors.next(7, 0).getId().longValue());
        assertEquals(61L, sponsors.next(7, 60).getId().longValue());
        assertEquals(60L, sponsors.next(7, 61).getId().longValue());

        GuideOptionPersistence options = new GuideOptionPersistence(session);
        // sharing is stored as "1" and reads true, and allowRating is "0" and reads false. chat
        // has no row, so it must default to false.
        assertTrue(options.sharing());
        assertFalse(options.rating());
        assertFalse(options.chat());
    }

    /**
     * Builds a place of guide 7 with a name and a location string; its id is the primary key.
     */
    private static GuidePoi poi(long id, String name, String locations) {
        GuidePoi poi = new GuidePoi(id);
        poi.setGuideId(7);
        poi.setName(name);
        poi.setLocationString(locations);
        return poi;
    }

    /**
     * Session helper. The start time is a local "yyyy-MM-dd HH:mm:ss" string, and all-day is
     * switched off.
     */
    private static GuideEvent event(long id, String name, String start) {
        GuideEvent event = new GuideEvent(id);
        event.setGuideId(7);
        event.setName(name);
        event.setLocalStartTimeString(start);
        event.setAllDay(false);
        return event;
    }
}
