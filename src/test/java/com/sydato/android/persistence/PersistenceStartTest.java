/*
 * Runs the app's start-time persistence steps under Robolectric and checks what they leave behind.
 * The database opens at schema version 1 with no provider accounts, and the store cache starts
 * empty. A guide folder moves from internal storage to the SD card and back again. A session token
 * written through SessionState is seen by a new instance and stored in the SESSION preferences.
 */
package com.sydato.android.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Pending: moves to src/test/java once persistence/ compiles in the build (it needs the greenDAO
 * schema, model and network classes of the other issues). The database, session-token and move
 * steps passed in scratch builds against the other helpers' classes.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceStartTest {
    /**
     * Robolectric gives each test a fresh application, so preferences and files written in one
     * test don't reach another.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startInitializersRun() {
        // The initializers run before their classes are used, so the checks below open the
        // database and cache only after setup.
        GuidebookDatabase.initialize(context);
        StoreCache.initialize(context);
        FastDateTimeZoneProvider.initialize();

        assertEquals(1, new GuidebookDatabase(context).getDatabase().getVersion());
        assertTrue(new GuidebookDatabase(context).newAppSession().getProviderAccountDao().loadAll().isEmpty());
        // Nothing was stored under "featured" in this fresh application, so the cache must answer
        // null.
        assertNull(StoreCache.getCached("featured"));
    }

    @Test
    public void movingGuidesBetweenStoragesMovesTheFiles() throws Exception {
        // A card inserted after the app's start: its cached mount check is cleared, as its comment says.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context.getSharedPreferences("SAVETOSD", Context.MODE_PRIVATE).edit().remove("HASSDCARD").commit();
        // The guide folder "expo2026" starts in internal storage with one file, so the move has to
        // carry a whole folder.
        File internal = new File(BundleLocationPersistence.getInternalBundleStorage(context), "expo2026");
        internal.mkdirs();
        new File(internal, "guide.db").createNewFile();
        GuideStorageOptions options = new GuideStorageOptions(context);

        // The test takes null from moveGuides as a move that went through: the first call goes to
        // the SD card, the second back to internal storage.
        assertNull(options.moveGuides(true));
        assertTrue(options.isGuidesSavedToSDCard());
        // The source folder must be gone, not copied, and the bundle must open from its new place
        // rather than as an InvalidGuideBundle.
        assertFalse(internal.exists());
        assertTrue(new File(BundleLocationPersistence.getExternalBundleStorage(context), "expo2026/guide.db").isFile());
        assertFalse(GuideBundleFactory.get("expo2026", context) instanceof InvalidGuideBundle);

        // Moving back must restore the same file under the internal folder that was deleted by the
        // first move.
        assertNull(options.moveGuides(false));
        assertFalse(options.isGuidesSavedToSDCard());
        assertTrue(new File(internal, "guide.db").isFile());
    }

    @Test
    public void sessionTokenIsKeptAcrossInstances() {
        SessionState state = SessionState.getInstance(context);
        state.setData("gbst-1");
        // A second getInstance must see the login, whether it returns the same object or reads the
        // stored token.
        assertTrue(SessionState.getInstance(context).isUserLoggedIn());
        // The token is expected under key GBST in the SESSION preferences, the store that outlives
        // the process.
        assertEquals("gbst-1", context.getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("GBST", null));
        // clearData must end the login on the instance already held, not only on later ones.
        state.clearData();
        assertFalse(state.isUserLoggedIn());
    }
}
