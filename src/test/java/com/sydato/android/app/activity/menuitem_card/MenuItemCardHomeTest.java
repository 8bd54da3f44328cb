/*
 * Opens the installed guide at its Schedule drawer item and presses Back. The container must stay
 * open and show the card home fragment in its content area. The test then taps entries on the
 * cards and follows each started activity, checking the map screen and the tour overview. The
 * @After hook calls closeShown to tear down the screens the test left open.
 */
package com.sydato.android.app.activity.menuitem_card;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.MapActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.tour.TourActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The card home is the guide's home item, so Back from another module returns to it; it
 * shows the root menu items that ask for a card (display option level_of_detail).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuItemCardHomeTest {

    @After
    public void tearDown() {
        GuideTestSupport.closeShown();
    }

    @Test
    public void backFromAModuleReturnsToTheCardHomeWithTheItemsThatAskForCards() throws Exception {
        GuideTestSupport.installGuide();
        ContainerActivity guide = GuideTestSupport.fromDrawer("Schedule");
        guide.onBackPressed();
        // Moves the paused main-looper clock on by 300 ms so delayed posts from the Back press
        // run, before settle is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        GuideTestSupport.settle();

        // isFinishing stays false: Back replaced the module in the container instead of closing
        // the screen.
        assertFalse(guide.isFinishing());
        // The content slot must now hold a MenuItemCardHomeFragment.
        assertTrue(guide.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MenuItemCardHomeFragment);
        View home = guide.findViewById(R.id.content);
        assertTrue(GuideTestSupport.shows(home, "Venue"));
        // The Venue card's "Venue Map" opens the map module of this guide.
        GuideTestSupport.click(home, "Venue Map");
        // follow picks up the started MapActivity. texts gathers its visible strings, which must
        // include the floor plan.
        assertTrue(GuideTestSupport.texts(GuideTestSupport.follow(MapActivity.class)).contains("Floor Plan"));
        // The Waterfront Walk card shows the tour's headline and opens the tour's overview.
        assertTrue(GuideTestSupport.shows(home, "Walk the harbour"));
        GuideTestSupport.click(home, "View tour details");
        // The tour overview lists its first stop with its number.
        assertTrue(GuideTestSupport.texts(GuideTestSupport.follow(TourActivity.class)).contains("1. The Old Crane"));
    }
}
