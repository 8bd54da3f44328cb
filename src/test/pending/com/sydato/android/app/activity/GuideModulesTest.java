package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.poi.PoiActivity;
import com.sydato.android.controller.PinDropper;
import com.sydato.android.controller.RegionLink;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideMap;
import com.sydato.android.guide.GuidePoiLocation;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.MapParams;
import com.sydato.android.model.RegionSelection;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.ui.view.CalendarView;
import com.sydato.android.util.Guide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs D1, D2, C5, D7, D9, D11 on the server's guide as downloaded by the app, each screen opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class GuideModulesTest {

    private Context context;
    private Guide guide;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        guide = ModuleGuide.download(context);
    }

    @Test
    public void scheduleShowsFirstDayAndTrackFilterHidesATrack() {
        List<String> all = texts(open(ScheduleActivity.class, guideIntent(ScheduleActivity.class)));
        assertTrue(all.contains("Opening Keynote"));
        assertTrue(all.contains("Building Offline-First Apps"));
        assertFalse(all.contains("Day Two Keynote"));

        ScheduleActivity.start(context, new GuideTrack(2L));
        List<String> engineering = texts(open(ScheduleActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        assertTrue(engineering.contains("Building Offline-First Apps"));
        assertFalse(engineering.contains("Opening Keynote"));
    }

    @Test
    public void calendarMarksDaysWithSessions() throws Exception {
        Activity calendar = open(CalendarActivity.class, guideIntent(CalendarActivity.class));
        CalendarView view = (CalendarView) calendar.findViewById(R.id.calendar);
        Field field = CalendarView.class.getDeclaredField("listener");
        field.setAccessible(true);
        CalendarView.CalendarViewListener listener = (CalendarView.CalendarViewListener) field.get(view);
        // The user moves to March 2027 and taps the first day.
        listener.onSelectedDayChange(view, 2027, Calendar.MARCH, 10);
        assertTrue(listener.isDateMarked(view, 2027, Calendar.MARCH, 10));
        assertTrue(listener.isDateMarked(view, 2027, Calendar.MARCH, 11));
        assertFalse(listener.isDateMarked(view, 2027, Calendar.MARCH, 20));
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.viewbutton).getVisibility());
    }

    @Test
    public void searchFindsASessionByAWordOfItsName() {
        Intent intent = guideIntent(SearchableActivity.class).putExtra("prodIdent", ModuleGuide.PROD);
        Activity search = open(SearchableActivity.class, intent);
        ((EditText) search.findViewById(R.id.searchBar)).setText("Keyn");
        assertTrue(texts(search).contains("Opening Keynote"));
        ((EditText) search.findViewById(R.id.searchBar)).setText("zebra");
        assertFalse(texts(search).contains("Opening Keynote"));
    }

    @Test
    public void poiListFiltersByText() {
        Activity pois = open(PoisActivity.class, guideIntent(PoisActivity.class).putExtra("category", "1"));
        assertTrue(texts(pois).contains("Northwind Devices"));
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(
                shadowOf(pois).getOptionsMenu().findItem(R.id.no_action));
        searchView.setQuery("lumen", false);
        List<String> shown = texts(pois);
        assertTrue(shown.contains("Lumen Design Studio"));
        assertFalse(shown.contains("Northwind Devices"));
    }

    @Test
    public void mapRegionOpensItsItems() {
        open(MapActivity.class, new Intent(context, MapActivity.class).putExtras(new MapParams(1, ModuleGuide.ID).toBundle()));
        DaoSession session = Persistence.GUIDE_SESSION.get(ModuleGuide.ID);
        new RegionSelection(session.getGuideRegionDao().load(4L), session, context).open(ModuleGuide.ID, context);
        Intent links = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        List<String> shown = texts(open(MultipleLinksActivity.class, links));
        assertTrue(shown.contains("Northwind Devices"));
        assertTrue(shown.contains("Lumen Design Studio"));

        RegionLink.get(session.getGuideLocationMetadataDao().load(2L), session, context).open(ModuleGuide.ID, context);
        Intent item = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PoiActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("2", item.getStringExtra("id"));
    }

    @Test
    public void placeOnTwoMapsOffersBoth() {
        // Northwind Devices gets a second stand on a second map.
        DaoSession session = Persistence.GUIDE_SESSION.get(ModuleGuide.ID);
        session.getGuideMapDao().insert(new GuideMap(2L, "Upper Deck", null, "Image", "floorplan.png", null, 2));
        session.getGuideLocationDao().insert(new GuideLocation(6L, "Deck Stand", null, null, "2", null, null, 1L, "gb-interactive"));
        session.getGuidePoiLocationDao().insert(new GuidePoiLocation(1L, 6L));

        new PinDropper(guide, context).pinPoi(1L, context);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        List<String> shown = texts(open(MultiplePinActivity.class, next));
        assertTrue(shown.contains("Floor Plan"));
        assertTrue(shown.contains("Upper Deck"));
        assertTrue(shown.contains("Exhibition Hall"));
        assertTrue(shown.contains("Deck Stand"));
    }

    private Intent guideIntent(Class<? extends Activity> type) {
        Intent intent = new Intent(context, type);
        new GuideParams(ModuleGuide.ID).setAsExtras(intent);
        return intent;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return activity;
    }

    /** Lets the screen's background loads finish and the main thread run their results. */
    private static void idle() {
        for (int i = 0; i < 40; i++) {
            Robolectric.flushBackgroundThreadScheduler();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static List<String> texts(Activity activity) {
        idle();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
