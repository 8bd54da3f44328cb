/*
 * Damages the installed guide's database file on disk, then runs GuideSet.initialize again. The
 * guide must first be dropped from the downloaded list and later come back once it has been
 * fetched again. The order of steps matters: open connections are cleared before the file is
 * written, and initialize runs the startup check on the damaged file. waitFor then polls until the
 * guide reappears, and its first event must be readable again.
 */
package com.sydato.android.app.activity.guide.container;

import static com.sydato.android.GuideTestSupport.GUIDE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** A damaged guide.db is left out at start and fetched again from the server. */
@RunWith(RobolectricTestRunner.class)
public class CorruptGuideDatabaseTest {

    @Test
    public void corruptDatabaseIsLeftOutAndDownloadedAgain() throws Exception {
        final Application app = GuideTestSupport.installGuide();
        final String path = Guide.getDatabasePath(GuideSet.get().getDownloadedWithId(GUIDE_ID).getBundle());
        GuideDatabase.clear(path); // as after a restart: no connection open on the damaged file
        // The file is opened read-write so one block can be overwritten in place without changing
        // the file's length.
        RandomAccessFile file = new RandomAccessFile(new File(path), "rw");
        byte[] garbage = new byte[4096];
        Arrays.fill(garbage, (byte) 0x5A);
        // Half the file length, rounded down to a multiple of 4096: a 40960-byte file gives offset
        // 20480. A whole aligned 4096-byte block in the middle is overwritten.
        file.seek(file.length() / 2 / 4096 * 4096);
        file.write(garbage);
        file.close();

        GuideSet.initialize(app);
        // Right after initialize the guide must be absent, before any new download has completed.
        assertNull(GuideSet.get().getDownloadedWithId(GUIDE_ID));

        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return GuideSet.get().getDownloadedWithId(GUIDE_ID) != null;
            }
        });
        // Reading event 1's name from the same path shows that the file there is once again a
        // readable database.
        assertEquals("Opening Keynote", new GuideDatabase(path, app).getSession().getGuideEventDao().load(1L).getName());
    }
}
