/*
 * Exercises the guide container screen opened by its guide link: the drawer's menu rows and moving
 * into a folder, the header popup, a refused unknown guide id, a PDF menu row, and the map screen.
 * Every test starts from the installed guide, with the drawer's menu item state reset in the
 * @Before method. The helpers rowNamed and rowTitled find rows by their visible text, so the tests
 * do not depend on row positions. Both helpers throw AssertionError when no row matches.
 */
package com.sydato.android.app.activity.guide.container;

import static com.sydato.android.GuideTestSupport.GUIDE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.menu.MenuItemsView;
import com.sydato.android.controller.pdf.OpenPdfActivity;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.PushPreferences;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The downloaded Harbour Tech guide opened by its guide link; its folder "Venue" opens in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class GuideContainerTest {
    private Context context;

    @Before
    public void downloadedGuide() throws Exception {
        context = GuideTestSupport.installGuide();
        Persistence.MENU_ITEMS_PERSISTENCE.get((long) GUIDE_ID).resetMenuItemState(); // the drawer starts at the top
    }

    @Test
    public void guideLinkOpensTheContainerWithItsHomeAndAFolderOpensInTheDrawer() {
        ContainerActivity activity = GuideTestSupport.open(ContainerActivity.class, UriLauncher.getIntent("gb://guide/" + GUIDE_ID, context));

        assertEquals("Harbour Tech Conference 2027", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        MenuItemsView top = (MenuItemsView) activity.findViewById(R.id.menu);
        // Folder id 0 is the top-level menu, and its "Highlights" row must be the selected one.
        assertEquals(0, top.getFolderId());
        assertTrue(rowNamed(top, "Highlights").isSelected());

        // Clicking a folder row opens that folder as a new page in the drawer. idle then lets the
        // page be added.
        rowNamed(top, "Venue").performClick();
        GuideTestSupport.idle();

        ViewGroup pages = (ViewGroup) activity.findViewById(R.id.scroll_view);
        // Each opened folder adds a page to scroll_view, so the newest page is the last child. Its
        // menu must report folder id 15.
        MenuItemsView folder = (MenuItemsView) pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.menu);
        assertEquals(15, folder.getFolderId());
        // Called only for its check: rowNamed throws if "Venue Map" is missing from the folder.
        rowNamed(folder, "Venue Map");
    }

    /** The header popup offers share and delete, and its push row toggles this guide's push messages. */
    @Test
    public void headerPopupTogglesThePushMessagesOfThisGuide() {
        ContainerActivity activity = GuideTestSupport.open(ContainerActivity.class, UriLauncher.getIntent("gb://guide/" + GUIDE_ID, context));
        // The current setting is read first, so the test passes whether push starts on or off. One
        // click must flip it.
        boolean before = new PushPreferences(activity).isPushEnabled(GUIDE_ID);
        activity.findViewById(R.id.headerMenuButton).performClick();
        GuideTestSupport.idle();
        View popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(GuideTestSupport.shows(popup, context.getString(R.string.SHARE_GUIDE)));
        assertTrue(GuideTestSupport.shows(popup, context.getString(R.string.DELETE_GUIDE)));
        rowTitled(popup, context.getString(R.string.GUIDE_PUSH_MESSAGES)).performClick();
        assertEquals(!before, new PushPreferences(activity).isPushEnabled(GUIDE_ID));
        // Delete asks again after its first question was cancelled.
        rowTitled(popup, context.getString(R.string.DELETE_GUIDE)).performClick();
        // Cancelling the first confirmation dialog must leave the delete row usable. The second
        // click must then show a fresh dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        rowTitled(popup, context.getString(R.string.DELETE_GUIDE)).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGuideThatIsGoneIsRefusedAndTheScreenCloses() {
        // Guide id 99 is not among the installed guides. Only create() is run, because the
        // activity is already finishing by the end of onCreate.
        Intent intent = new Intent(context, ContainerActivity.class).putExtra("guideId", 99);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        // The refusal is reported as a toast with the launch-failure text.
        assertEquals(context.getString(R.string.GUIDE_LAUNCH_FAIL), ShadowToast.getTextOfLatestToast());
        // With no folder view found, the screen did not build its drawer before finishing.
        assertNull(activity.findViewById(R.id.folder));
    }

    /** The guide's "Venue Guide (PDF)" menu row copies the bundled PDF and hands it to a viewer. */
    @Test
    public void thePdfMenuItemHandsTheBundledPdfToAViewer() throws Exception {
        ContainerActivity activity = GuideTestSupport.open(ContainerActivity.class, UriLauncher.getIntent("gb://guide/" + GUIDE_ID, context));
        rowNamed((MenuItemsView) activity.findViewById(R.id.menu), "Venue").performClick();
        GuideTestSupport.idle();
        ViewGroup pages = (ViewGroup) activity.findViewById(R.id.scroll_view);
        rowNamed((MenuItemsView) pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.menu), "Venue Guide (PDF)").performClick();
        // follow picks up the OpenPdfActivity started by the row. waitFor polls until it finishes,
        // after which the viewer intent it started is the next one started.
        OpenPdfActivity open = GuideTestSupport.follow(OpenPdfActivity.class);
        GuideTestSupport.waitFor(open::isFinishing);
        Intent viewer = GuideTestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The read-grant flag must be set so the viewer can open the content URI.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the file provider's "pdf" path is the cache's pdf folder, where the bundle's PDF was copied
        assertEquals("content://" + context.getPackageName() + ".pdf/pdf/venue-guide.pdf", viewer.getDataString());
        File copy = new File(context.getCacheDir(), "pdf/venue-guide.pdf");
        // The cached copy must begin with the PDF header "%PDF-". It is read as ASCII because only
        // that prefix is checked.
        assertTrue(FileUtils.readFileToString(copy, "US-ASCII").startsWith("%PDF-"));
    }

    /** The drawer's "Around the Venue" opens the map; without Play services it shows their own notice, and the map's search still finds its places, and only those. */
    @Test
    public void aroundTheVenueOpensTheMapScreen() throws Exception {
        // fromDrawer opens the guide and picks the named drawer item, which puts the map module in
        // the container.
        ContainerActivity activity = GuideTestSupport.fromDrawer("Around the Venue");
        assertEquals("Around the Venue", activity.getSupportActionBar().getTitle().toString());
        MapView map = (MapView) activity.findViewById(R.id.mapView);
        // Play services are not present under Robolectric, so the MapView shows its own notice in
        // their place.
        assertTrue(GuideTestSupport.shows(map, "won't run without Google Play services"));

        Shadows.shadowOf(activity).clickMenuItem(R.id.search_map);
        GuideTestSupport.idle();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.getSupportActionBar().getCustomView();
        search.setText("Quay");
        // Position 1 is used because position 0 is the category title row. The content view is
        // passed as the parent so the row is inflated as it would be in the layout.
        View row = search.getAdapter().getView(1, null, search.getRootView().findViewById(R.id.content)); // after its category's title
        assertTrue(GuideTestSupport.shows(row, "Quayside Cafe"));
        search.setText("Bakery"); // its cart is on the indoor map only, so never marked here
        assertEquals(0, search.getAdapter().getCount());
    }

    private static View rowTitled(View popup, String title) {
        // Climbs two levels from the first menuTitle found to the view holding all rows. This only
        // works if every row's title sits at the same depth.
        ViewGroup rows = (ViewGroup) popup.findViewById(R.id.menuTitle).getParent().getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows that have no menuTitle give null and are skipped.
            TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.menuTitle);
            if (text != null && title.equals(text.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static View rowNamed(MenuItemsView menu, String name) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Rows without a name view give null and are skipped. The first row whose text equals
            // the name exactly is returned.
            TextView text = (TextView) menu.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
