package com.sydato.android.app.activity.menuitem_card;

import static com.sydato.android.GuideTestSupport.GUIDE_ID;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.app.activity.MapActivity;
import com.sydato.android.controller.urilauncher.UriLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job C6: the card home shows the root menu items that ask for a card (display option level_of_detail). */
@RunWith(RobolectricTestRunner.class)
public class MenuItemCardHomeTest {

    @Test
    public void cardHomeShowsTheItemsThatAskForCards() throws Exception {
        Application app = GuideTestSupport.installGuide();
        Activity home = GuideTestSupport.open(MenuItemCardHomeActivity.class,
                UriLauncher.getIntent("gb://guide/" + GUIDE_ID + "/menuitemcards", app));
        View screen = home.getWindow().getDecorView();
        assertTrue(GuideTestSupport.shows(screen, "Venue"));
        assertFalse(GuideTestSupport.shows(screen, "Waterfront Walk"));
        // The Venue card's "Venue Map" opens the map module of this guide.
        GuideTestSupport.click(screen, "Venue Map");
        assertTrue(GuideTestSupport.texts(GuideTestSupport.follow(MapActivity.class)).contains("Floor Plan"));
    }
}
