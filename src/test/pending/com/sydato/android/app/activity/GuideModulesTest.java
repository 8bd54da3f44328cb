package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.model.GuideParams;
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
import java.util.List;

/** Jobs D1, D2, C5, D7, D9, D11 on a downloaded guide, each screen opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class GuideModulesTest {

    private Context context;
    private Guide guide;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        guide = ModuleGuide.install(context);
    }

    @Test
    public void scheduleShowsFirstDayAndTrackFilterHidesATrack() {
        List<String> all = texts(open(ScheduleActivity.class, guideIntent(ScheduleActivity.class)));
        assertTrue(all.contains("Keynote"));
        assertTrue(all.contains("Breakfast talk"));
        assertFalse(all.contains("Workshop"));

        ScheduleActivity.start(context, new GuideTrack(1L));
        List<String> main = texts(open(ScheduleActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        assertTrue(main.contains("Keynote"));
        assertFalse(main.contains("Breakfast talk"));
    }

    @Test
    public void calendarMarksDaysWithSessions() throws Exception {
        Activity calendar = open(CalendarActivity.class, guideIntent(CalendarActivity.class));
        CalendarView view = (CalendarView) calendar.findViewById(R.id.calendar);
        Field field = CalendarView.class.getDeclaredField("listener");
        field.setAccessible(true);
        CalendarView.CalendarViewListener marks = (CalendarView.CalendarViewListener) field.get(view);
        assertTrue(marks.isDateMarked(view, ModuleGuide.TODAY.getYear(), ModuleGuide.TODAY.getMonthOfYear() - 1, ModuleGuide.TODAY.getDayOfMonth()));
        assertFalse(marks.isDateMarked(view, ModuleGuide.TODAY.plusDays(2).getYear(),
                ModuleGuide.TODAY.plusDays(2).getMonthOfYear() - 1, ModuleGuide.TODAY.plusDays(2).getDayOfMonth()));
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.viewbutton).getVisibility());
    }

    @Test
    public void searchFindsASessionByAWordOfItsName() {
        Intent intent = guideIntent(SearchableActivity.class).putExtra("prodIdent", ModuleGuide.PROD);
        Activity search = open(SearchableActivity.class, intent);
        ((EditText) search.findViewById(R.id.searchBar)).setText("Keyn");
        assertTrue(texts(search).contains("Keynote"));
        ((EditText) search.findViewById(R.id.searchBar)).setText("zebra");
        assertFalse(texts(search).contains("Keynote"));
    }

    @Test
    public void poiListFiltersByText() {
        Activity pois = open(PoisActivity.class, guideIntent(PoisActivity.class).putExtra("category", "5"));
        assertTrue(texts(pois).contains("Book stand"));
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(
                shadowOf(pois).getOptionsMenu().findItem(R.id.no_action));
        searchView.setQuery("coffee", false);
        List<String> shown = texts(pois);
        assertTrue(shown.contains("Coffee bar"));
        assertFalse(shown.contains("Book stand"));
    }

    @Test
    public void mapRegionOpensItsItem() {
        open(MapActivity.class, new Intent(context, MapActivity.class).putExtras(
                new com.sydato.android.model.MapParams(40, ModuleGuide.ID).toBundle()));
        RegionSelection selection = new RegionSelection(Persistence.GUIDE_SESSION.get(ModuleGuide.ID)
                .getGuideRegionDao().load(60L), Persistence.GUIDE_SESSION.get(ModuleGuide.ID), context);
        selection.open(ModuleGuide.ID, context);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PoiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("21", next.getStringExtra("id"));
    }

    @Test
    public void placeOnTwoMapsOffersBoth() {
        new PinDropper(guide, context).pinPoi(20L, context);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        List<String> shown = texts(open(MultiplePinActivity.class, next));
        assertTrue(shown.contains("Hall level"));
        assertTrue(shown.contains("Garden"));
        assertTrue(shown.contains("Stand 1"));
        assertTrue(shown.contains("Kiosk"));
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
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
