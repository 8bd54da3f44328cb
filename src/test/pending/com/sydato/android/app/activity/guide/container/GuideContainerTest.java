package com.sydato.android.app.activity.guide.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.menu.MenuItemsView;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.DaoMaster;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pending (not yet run): moves to src/test/java once the guide container compiles in the build.
 * Jobs C1 and B12: guide 7 with a home item and a folder "Halls" holding "Hall A", opened by its
 * guide link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideContainerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void downloadedGuide() {
        GuidebookDatabase.initialize(context);
        File root = GuideBundle.getGuideBundleRootDirectory("expo7", context);
        root.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(root, "guide.db"), null);
        DaoMaster.createAllTables(db, true);
        DaoSession session = new DaoMaster(db).newSession();
        session.getGuideDao().insert(new com.sydato.android.guide.Guide(7L, null, "expo7", "Expo 2026", null, null, null, null, 0, 1, 1, null, "2026-03-07", "2026-03-09", null, null, 1));
        session.getGuideMenuItemDao().insert(new GuideMenuItem(1L, 7, null, "Welcome", "gb://guide/7/menuitemcards", "Menu item Cards", 1, null, null));
        session.getGuideMenuItemDao().insert(new GuideMenuItem(2L, 7, null, "Halls", "gb://guide/7/folder/2", "Folder", 2, null, null));
        session.getGuideMenuItemDao().insert(new GuideMenuItem(3L, 7, 2, "Hall A", "gb://guide/7/poi/20", "Custom List", 1, null, null));
        db.close();

        List<Guide> guides = new ArrayList<>();
        guides.add(new Guide(GuideBundleFactory.get("expo7", context), new GuideSummary("expo7", context)));
        GuideSet.initialize(guides);
    }

    @Test
    public void guideLinkOpensTheContainerWithItsHomeAndAFolderOpensInTheDrawer() {
        Intent intent = UriLauncher.getIntent("gb://guide/7", context);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();

        assertEquals("Expo 2026", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        MenuItemsView top = (MenuItemsView) activity.findViewById(R.id.menu);
        assertEquals(0, top.getFolderId());
        View halls = rowNamed(top, "Halls");
        assertTrue(rowNamed(top, "Welcome").isSelected());

        halls.performClick();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();

        MenuItemsView folder = (MenuItemsView) ((ViewGroup) activity.findViewById(R.id.scroll_view)).getChildAt(0).findViewById(R.id.menu);
        assertEquals(2, folder.getFolderId());
        rowNamed(folder, "Hall A");
    }

    @Test
    public void aGuideThatIsGoneIsRefusedAndTheScreenCloses() {
        Intent intent = new Intent(context, ContainerActivity.class).putExtra("guideId", 99);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.GUIDE_LAUNCH_FAIL), ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.folder));
    }

    private static View rowNamed(MenuItemsView menu, String name) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = (TextView) menu.getChildAt(i).findViewById(R.id.name);
            if (name.equals(text.getText().toString())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
