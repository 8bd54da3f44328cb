/*
 * Runs each guide module screen against the guide as installed by GuideTestSupport. Every screen
 * is built by Robolectric, made visible and left to settle before its texts are read. setUp
 * installs the guide before each test and keeps the downloaded Guide for the helpers that need it.
 * The assertions match shown texts, so they depend on the guide content served for GUIDE_ID. The
 * tall screen set in the qualifiers lets the lists lay out enough rows for row() to find them
 * among the laid-out children.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import com.rey.material.widget.EditText;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.poi.PoiActivity;
import com.sydato.android.app.fragment.ScheduleFragment;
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
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** Guide modules on the server's guide as downloaded by the app, each screen opened by its intent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class GuideModulesTest {

    private Context context;
    private Guide guide;

    @Before
    public void setUp() throws Exception {
        context = GuideTestSupport.installGuideAfresh();
        // The install must come first, since the Guide is looked up among the downloaded guides by
        // GUIDE_ID.
        guide = GuideSet.get().getDownloadedWithId(GuideTestSupport.GUIDE_ID);
    }

    @Test
    public void scheduleShowsFirstDayAndTrackFilterHidesATrack() throws Exception {
        // The first day's page lists only first-day sessions, so the second day's keynote must be
        // absent.
        Activity schedule = open(ScheduleActivity.class, guideIntent(ScheduleActivity.class));
        List<String> all = texts(schedule);
        assertTrue(all.toString(), all.contains("Opening Keynote"));
        assertTrue(all.contains("Building Offline-First Apps"));
        assertFalse(all.contains("Day Two Keynote"));

        // "Filter by track": Engineering checked, then Done.
        shadowOf(schedule).clickMenuItem(R.id.track_filter);
        // Runs the menu click's posted work so the filter dialog exists before getLatestDialog
        // reads it.
        GuideTestSupport.idle();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        GuideTestSupport.click(filter.getWindow().getDecorView(), "Engineering");
        // The track filter takes effect only on the positive button, after which sessions outside
        // Engineering drop out.
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> filtered = texts(schedule);
        assertTrue(filtered.contains("Building Offline-First Apps"));
        assertFalse(filtered.contains("Opening Keynote"));

        // A session's Engineering track link, in the guide the user has open.
        com.sydato.android.util.AppStateUtil.onGuideOpen(context, guide);
        // start only queues an intent for track 2. The next started intent is then built, and it
        // must show only that track's sessions.
        ScheduleActivity.start(context, new GuideTrack(2L));
        List<String> engineering = texts(open(ScheduleActivity.class, GuideTestSupport.nextStarted()));
        assertTrue(engineering.contains("Building Offline-First Apps"));
        assertFalse(engineering.contains("Opening Keynote"));
    }

    @Test
    public void multiSelectAddsTheCheckedSessionsWithNoReminder() throws Exception {
        AppCompatActivity schedule = open(ScheduleActivity.class, guideIntent(ScheduleActivity.class));
        texts(schedule);
        // A long press on Lunch starts multi-select, a tap checks Exhibition Hall Open too.
        ListView list = ((StickyListHeadersListView) schedule.findViewById(R.id.list)).getWrappedList();
        // row() scans laid-out children, so both rows must be on screen, and the child index
        // stands for the adapter position only while the list is unscrolled.
        int lunch = row(list, "Lunch"), hall = row(list, "Exhibition Hall Open");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(lunch), lunch, list.getItemIdAtPosition(lunch));
        list.performItemClick(list.getChildAt(hall), hall, list.getItemIdAtPosition(hall));
        ScheduleFragment day = null;
        // The action mode belongs to one day page, a child fragment of the activity's first
        // fragment, so the page whose action mode is set is taken. If no page has one, day stays
        // null and the next line throws.
        for (Fragment page : schedule.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (page instanceof ScheduleFragment && ((ScheduleFragment) page).getActionMode() != null) day = (ScheduleFragment) page;
        }
        // option1 opens the reminder dialog, which is the framework AlertDialog and not the
        // support one used by the filter above.
        day.getActionMode().getMenu().performIdentifierAction(R.id.option1, 0);
        GuideTestSupport.idle();
        android.app.AlertDialog reminder = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = reminder.getListView();
        choices.performItemClick(null, row(choices, "No reminder"), 0);
        // Both checked sessions, ids 4 and 5 in the guide, must now be in My Schedule.
        assertTrue(ScheduleUtil.isAddedToMySchedule(context, 4));
        assertTrue(ScheduleUtil.isAddedToMySchedule(context, 5));
    }

    /**
     * Returns the child index of the first laid-out row showing the text; otherwise it throws
     * AssertionError, so a row that is off screen fails the test.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (GuideTestSupport.shows(list.getChildAt(i), text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void calendarMarksDaysWithSessions() throws Exception {
        Activity calendar = open(CalendarActivity.class, guideIntent(CalendarActivity.class));
        CalendarView view = (CalendarView) calendar.findViewById(R.id.calendar);
        // The listener is a private field of CalendarView, so reflection reads it in order to
        // drive day changes and date marks as the view itself would.
        Field field = CalendarView.class.getDeclaredField("listener");
        field.setAccessible(true);
        CalendarView.CalendarViewListener listener = (CalendarView.CalendarViewListener) field.get(view);
        // The user moves to March 2027 and taps the first day.
        listener.onSelectedDayChange(view, 2027, Calendar.MARCH, 10);
        // The two days that have sessions are marked, a later day without any is not, and
        // selecting a marked day shows the view button.
        assertTrue(listener.isDateMarked(view, 2027, Calendar.MARCH, 10));
        assertTrue(listener.isDateMarked(view, 2027, Calendar.MARCH, 11));
        assertFalse(listener.isDateMarked(view, 2027, Calendar.MARCH, 20));
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.viewbutton).getVisibility());
    }

    @Test
    public void searchFindsASessionByAWordOfItsName() throws Exception {
        Intent intent = guideIntent(SearchableActivity.class).putExtra("prodIdent", GuideTestSupport.PRODUCT_IDENTIFIER);
        Activity search = open(SearchableActivity.class, intent);
        ((EditText) search.findViewById(R.id.searchBar)).setText("Keyn");
        assertTrue(texts(search).contains("Opening Keynote"));
        ((EditText) search.findViewById(R.id.searchBar)).setText("zebra");
        assertFalse(texts(search).contains("Opening Keynote"));
    }

    @Test
    public void poiListFiltersByText() throws Exception {
        // The category extra "1" limits the list to that category's places.
        Activity pois = open(PoisActivity.class, guideIntent(PoisActivity.class).putExtra("category", "1"));
        assertTrue(texts(pois).contains("Northwind Devices"));
        // The search field is the action view of the no_action menu item. setQuery with submit
        // false filters the list as typing does.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(
                shadowOf(pois).getOptionsMenu().findItem(R.id.no_action));
        searchView.setQuery("lumen", false);
        List<String> shown = texts(pois);
        assertTrue(shown.contains("Lumen Design Studio"));
        assertFalse(shown.contains("Northwind Devices"));
    }

    @Test
    public void mapRegionOpensItsItems() throws Exception {
        // MapParams puts map 1 of the guide into the extras the map screen reads.
        Activity map = open(MapActivity.class, new Intent(context, MapActivity.class).putExtras(new MapParams(1, GuideTestSupport.GUIDE_ID).toBundle()));
        DaoSession session = Persistence.GUIDE_SESSION.get(GuideTestSupport.GUIDE_ID);
        // Region 4 links several items, so opening it starts MultipleLinksActivity listing all of
        // them.
        new RegionSelection(session.getGuideRegionDao().load(4L), session, map).open(GuideTestSupport.GUIDE_ID, map);
        Intent links = GuideTestSupport.nextStarted();
        List<String> shown = texts(open(MultipleLinksActivity.class, links));
        assertTrue(shown.contains("Northwind Devices"));
        assertTrue(shown.contains("Lumen Design Studio"));

        // Location metadata 2 links a single item, so RegionLink starts its PoiActivity directly
        // with id "2".
        RegionLink.get(session.getGuideLocationMetadataDao().load(2L), session, map).open(GuideTestSupport.GUIDE_ID, map);
        Intent item = GuideTestSupport.nextStarted();
        assertEquals(PoiActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("2", item.getStringExtra("id"));
    }

    @Test
    public void placeOnTwoMapsOffersBoth() throws Exception {
        // Northwind Devices gets a second stand on a second map.
        DaoSession session = Persistence.GUIDE_SESSION.get(GuideTestSupport.GUIDE_ID);
        // A second map and a location on it, tied to place 1 through GuidePoiLocation, give that
        // place a pin on two maps.
        session.getGuideMapDao().insert(new GuideMap(2L, "Upper Deck", null, "Image", "floorplan.png", null, 2));
        session.getGuideLocationDao().insert(new GuideLocation(6L, "Deck Stand", null, null, "2", null, null, 1L, "gb-interactive"));
        session.getGuidePoiLocationDao().insert(new GuidePoiLocation(1L, 6L));

        Activity pois = open(PoisActivity.class, guideIntent(PoisActivity.class).putExtra("category", "1"));
        // With two locations, pinPoi starts a chooser listing each map with its location name
        // rather than opening one map.
        new PinDropper(guide, pois).pinPoi(1L, pois);
        Intent next = GuideTestSupport.nextStarted();
        List<String> shown = texts(open(MultiplePinActivity.class, next));
        assertTrue(shown.contains("Floor Plan"));
        assertTrue(shown.contains("Upper Deck"));
        assertTrue(shown.contains("Exhibition Hall"));
        assertTrue(shown.contains("Deck Stand"));
    }

    private Intent guideIntent(Class<? extends Activity> type) {
        return GuideTestSupport.guideIntent(type);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        // visible() attaches the window so views get laid out, and settle then lets pending work
        // finish before callers read texts or rows.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        GuideTestSupport.settle();
        return activity;
    }

    private static List<String> texts(Activity activity) throws InterruptedException {
        return GuideTestSupport.texts(activity);
    }
}
