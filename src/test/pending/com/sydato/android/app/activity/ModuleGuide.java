package com.sydato.android.app.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.guide.DaoMaster;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideLocationMetadata;
import com.sydato.android.guide.GuideMap;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiCategory;
import com.sydato.android.guide.GuidePoiCategoryLookup;
import com.sydato.android.guide.GuidePoiLocation;
import com.sydato.android.guide.GuideRegion;
import com.sydato.android.guide.GuideScheduleTrackLookup;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.joda.time.LocalDate;

import java.io.File;
import java.util.Collections;

/**
 * A downloaded guide (bundle folder with guide.db, as a download leaves it) for the module tests:
 * sessions today in tracks 1 and 2 and tomorrow in track 1, places in a category, two maps, a
 * region linking a place. Swap for the replacement server's guide once its download helper joins.
 */
class ModuleGuide {
    static final int ID = 7;
    static final String PROD = "expo2026";
    static final LocalDate TODAY = LocalDate.now();

    static Guide install(Context context) {
        File root = GuideBundle.getGuideBundleRootDirectory(PROD, context);
        root.mkdirs();
        // Each test's app gets fresh files, so sessions kept from an earlier test must go.
        Persistence.clearGuideScope(PROD);
        GuideDatabase.clear(new File(root, "guide.db").getAbsolutePath());
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(root, "guide.db"), null);
        DaoMaster.createAllTables(db, true);
        DaoSession s = new DaoMaster(db).newSession();
        s.getGuideDao().insert(new com.sydato.android.guide.Guide((long) ID, 0, PROD, "Expo", "", null, null, null, 1, 1, 1,
                TODAY + "T00:00:00", TODAY + "T00:00:00", TODAY.plusDays(1) + "T23:59:00", "UTC", "Expo", 1));
        s.getGuideTrackDao().insert(new GuideTrack(1L, "Main stage", "#3366CC", null, false));
        s.getGuideTrackDao().insert(new GuideTrack(2L, "Side room", "#CC3333", null, false));
        event(s, 30L, "Keynote", TODAY, 1L);
        event(s, 31L, "Breakfast talk", TODAY, 2L);
        event(s, 32L, "Workshop", TODAY.plusDays(1), 1L);

        s.getGuidePoiCategoryDao().insert(new GuidePoiCategory(5L, "Food"));
        poi(s, 20L, "Coffee bar");
        poi(s, 21L, "Book stand");
        s.getGuideMapDao().insert(new GuideMap(40L, "Hall level", null, "Image", "hall.png", null, 1));
        s.getGuideMapDao().insert(new GuideMap(41L, "Garden", null, "Image", "garden.png", null, 2));
        s.getGuideLocationDao().insert(new GuideLocation(10L, "Stand 1", null, null, "40", null, null, null, "gb-interactive"));
        s.getGuideLocationDao().insert(new GuideLocation(11L, "Kiosk", null, null, "41", null, null, null, "gb-interactive"));
        s.getGuidePoiLocationDao().insert(new GuidePoiLocation(20L, 10L));
        s.getGuidePoiLocationDao().insert(new GuidePoiLocation(20L, 11L));
        s.getGuideRegionDao().insert(new GuideRegion(60L, 40L, 10L, 0f, 0f, 10f, 10f));
        s.getGuideLocationMetadataDao().insert(new GuideLocationMetadata(70L, 10L, "Book stand", 21L, "poi", null));

        // The search index every bundle carries.
        db.execSQL("CREATE VIRTUAL TABLE search USING fts3(title, locations, label)");
        db.execSQL("CREATE TABLE search_meta (type TEXT, catOrTrack TEXT, obj_id INTEGER, startTime TEXT, endTime TEXT, allday TEXT, mapRef TEXT)");
        index(db, 1, "Keynote", "event", "1", 30, TODAY + " 09:00:00");
        index(db, 2, "Breakfast talk", "event", "2", 31, TODAY + " 08:00:00");
        index(db, 3, "Coffee bar", "poi", "5", 20, null);
        db.close();

        Guide guide = new Guide(GuideBundleFactory.get(PROD, context), new GuideSummary(PROD, context));
        GuideSet.initialize(Collections.singletonList(guide));
        GlobalsUtil.setGuide(guide);
        return guide;
    }

    private static void event(DaoSession s, long id, String name, LocalDate day, long track) {
        GuideEvent e = new GuideEvent(id);
        e.setGuideId(ID);
        e.setName(name);
        e.setLocalStartTimeString(day + " 09:00:00");
        e.setLocalEndTimeString(day + " 10:00:00");
        e.setAllDay(false);
        e.setTracks("|" + track + "|");
        s.getGuideEventDao().insert(e);
        s.getGuideScheduleTrackLookupDao().insert(new GuideScheduleTrackLookup(id, track));
    }

    private static void poi(DaoSession s, long id, String name) {
        GuidePoi p = new GuidePoi(id);
        p.setGuideId(ID);
        p.setName(name);
        p.setCategories("5");
        p.setAllowAdd(true);
        s.getGuidePoiDao().insert(p);
        s.getGuidePoiCategoryLookupDao().insert(new GuidePoiCategoryLookup(id, 5L));
    }

    private static void index(SQLiteDatabase db, int row, String title, String type, String cat, long id, String start) {
        db.execSQL("INSERT INTO search (rowid, title, locations, label) VALUES (?, ?, '', '')", new Object[]{row, title});
        db.execSQL("INSERT INTO search_meta (rowid, type, catOrTrack, obj_id, startTime, allday) VALUES (?, ?, ?, ?, ?, '0')",
                new Object[]{row, type, cat, id, start});
    }
}
