/*
 * Checks under Robolectric that the R classes of several packages, carried with fixed ids, still
 * resolve against the merged resource table to the entries they name. A drifted id then fails here
 * rather than showing a wrong resource at run time.
 */
package com.sydato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The R classes carried in the sources with fixed ids agree with the resource apk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePinsTest {

    @Test
    public void fixedIdsNameTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("app_name", res.getResourceEntryName(com.sydato.android.core.R.string.app_name));
        // The two packages' app_name ids need not be equal, but both must give the same string as
        // this package's own R.
        assertEquals(res.getString(R.string.app_name), res.getString(com.sydato.mobileclient.R.string.app_name));
        assertEquals("search_results", res.getResourceEntryName(com.sydato.android.discoverycontainer.R.id.search_results));
        assertEquals("merge_camera_preview_view_finder",
                res.getResourceEntryName(me.dm7.barcodescanner.core.R.layout.merge_camera_preview_view_finder));
        // Dimension and integer ids are checked only for a positive value, so an id that reaches a
        // zero or empty value fails while the exact values stay free to change.
        assertTrue(res.getDimension(me.dm7.barcodescanner.core.R.dimen.frame_top_margin) > 0);
        assertTrue(res.getInteger(me.dm7.barcodescanner.core.R.integer.viewfinder_border_width) > 0);
    }
}
