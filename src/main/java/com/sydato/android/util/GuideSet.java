/*
 * Keeps the process-wide, name-sorted list of guides and updates it from download and deletion
 * events. initialize(Context) replaces the singleton and scans the bundle directories. It keeps
 * only guides whose bundle and database pass the corruption checks, queueing attendee refreshes
 * and alarm syncs for them, then registers the new set on the default EventBus and announces it.
 * Download events swap in a GuideDownloading placeholder and later replace it with the saved
 * guide. Every list mutation goes through synchronized add or remove, which post GuideSetUpdated
 * or GuideSetUpdated.Removed.
 */
package com.sydato.android.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.messaging.event.GuideDeleted;
import com.sydato.android.messaging.event.GuideSaveComplete;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.messaging.event.GuideSaveProgress;
import com.sydato.android.messaging.event.GuideSaveStarted;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.messaging.event.GuideSizeReceived;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.network.RefreshAttendees;
import com.sydato.android.persistence.AlarmUpdater;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.GuideDatabaseErrorHandler;
import com.sydato.android.persistence.InvalidGuideBundle;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.persistence.migration.GuideSetProvider;
import com.sydato.android.persistence.migration.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GuideSet implements Iterable<Guide>, GuideSetProvider {

    /**
     * Builds a set from the given list with no Context and without registering it for events, so
     * its handlers are not called by the bus and the list keeps its given order.
     */
    public static void initialize(List<Guide> guides) {
        guideSet = new GuideSet(guides);
    }

    public static void initialize(Context context) {
        // Unregisters the previous set first so it stops receiving events once replaced; the new
        // set is registered only after its constructor has finished scanning.
        if (guideSet != null) {
            EventBus.getDefault().unregister(guideSet);
        }

        guideSet = new GuideSet(context);
        EventBus.getDefault().register(guideSet);
        TodoUtil.createTodoListIfNull(context, false);

        new GuideSetUpdated().post();
    }

    public static GuideSet get() {
        return guideSet;
    }

    private static GuideSet guideSet;

    /**
     * Compares names case-insensitively, so nameless guides, counted as "", sort first.
     */
    Comparator<Guide> guideComparator = new Comparator<Guide>() {
        @Override
        public int compare(Guide lhs, Guide rhs) {
            // Sort by name ignoring case; missing names count as ""
            String leftName = (TextUtils.isEmpty(lhs.getName())) ? "" : lhs.getName();
            String rightName = (TextUtils.isEmpty(rhs.getName())) ?  "" : rhs.getName();
            return leftName.compareToIgnoreCase(rightName);
        }
    };

  	private final List<Guide> guides;
    private final Context context;

    private GuideSet(Context context) {

        this.context = context;
        guides = new ArrayList<>();

        // Each directory name is taken as a product identifier; plain files are skipped.
        for (File file : GuideBundle.getGuideBundleDirectories(context)) {
            if (file.isDirectory()) {
                GuideBundle bundle = GuideBundleFactory.get(file.getName(), context);
                String corruptedDatabasePath = Guide.getDatabasePath(bundle);
                // A guide is kept only when its database passes checkDatabaseCorruption and its
                // bundle is a valid one; a rejected guide gets no attendee refresh or alarm
                // update.
                boolean databaseCorruption = checkDatabaseCorruption(file.getName(), corruptedDatabasePath);
                if (!databaseCorruption && bundle != null && (!(bundle instanceof InvalidGuideBundle))) {
                    GuideSummary summary = new GuideSummary(file.getName(), context);
                    Guide guide = new Guide(bundle, summary);

                    guides.add(guide);
                    // Sorting after each insertion keeps the list ordered at every step, at the
                    // cost of a full sort per guide.
                    Collections.sort(guides, guideComparator);

                    // Always queue up an attendee refresh, whatever the guide data version
                    RefreshAttendees.queue(guide, context, false);

                    // Calendar should *always* be in sync when the Guidebook app starts up
                    new AlarmUpdater(this.context, new GuideGuideProvider(guide)).update();
                }
            }
        }
    }

    private GuideSet(List<Guide> guides) {
        this.guides = guides;
        context = null;
    }

    public void onEventMainThread(GuideSaveStarted event) {
        // Removing any existing entry first replaces an installed guide that has the same product
        // identifier with the placeholder; listeners get a Removed event, if there was such an
        // entry, and then GuideSetUpdated.
        GuideDownloading guideDownloading = new GuideDownloading(event.productIdentifier, event.guideId, event.name, event.mOwnerId);
        remove(event.productIdentifier);
        add(guideDownloading);
    }

    public void onEventMainThread(GuideSaveFailed event) {
        remove(event.productIdentifier);
        // The bundle files for this product identifier are deleted after the entry leaves the
        // list.
        GuideBundle.deleteGuide(event.productIdentifier, context);
    }

    public void onEventMainThread(GuideSaveComplete event) {
        // Removing without notification means listeners see only the GuideSetUpdated from add, not
        // a Removed event for the placeholder being replaced.
        remove(event.guide.getProductIdentifier(), false);
        add(event.guide);

        if(context != null) {
            RefreshAttendees.queue(event.guide, context, false);

            // Keep the calendar in sync with the saved guide
            new AlarmUpdater(this.context, new GuideGuideProvider(event.guide)).update();

            TodoUtil.createTodoListIfNull(context, true);
        }
    }

    public void onEventMainThread(GuideSizeReceived event) {
        Log.e("test", "received size: " + event.size);
        Guide guide = get(event.productIdentifier);

        // Size and progress are applied only while the entry is still a placeholder; events
        // arriving after completion, cancellation or deletion are ignored.
        if (guide instanceof GuideDownloading) {
            ((GuideDownloading) guide).setSize(event.size);
        }
    }

    public void onEventMainThread(GuideSaveProgress event) {
        Guide guide = get(event.productIdentifier);

        // Same placeholder-only rule as for size events.
        if (guide instanceof GuideDownloading) {
            ((GuideDownloading) guide).setDownloaded(event.downloaded);
        }
    }

    public void onEventMainThread(DownloadGuide.Cancelled event) {
        remove(event.productIdentifier);
    }

    public void onEventMainThread(GuideDeleted event) {
        remove(event.productIdentifier);
    }

    /**
     * Calls getGuideId on every entry, so a guide whose summary id is not numeric makes this throw
     * NumberFormatException.
     */
    public synchronized boolean contains(int guideId) {
        for (int i = 0; i < size(); i++) {
            Guide guide = get(i);

            if (guideId == guide.getGuideId()) {
                return true;
            }
        }

        return false;
    }

    public synchronized int size() {
        return guides.size();
    }

    public synchronized Guide get(int index) {
        // Out-of-range indexes return null instead of throwing; otherwise the iterator is advanced
        // index times, so access is linear in the index.
        if (index < 0 || index >= guides.size()) {
            return null;
        }

        java.util.Iterator<Guide> iter = iterator();

        for (int i = 0; i < index; i++) {
            iter.next();
        }

        return iter.next();
    }

    @Override
    public synchronized Guide get(String productIdentifier) {
        // Returns the first guide whose product identifier equals the argument, placeholders
        // included.
        if (productIdentifier == null) {
            return null;
        }

        java.util.Iterator<Guide> iterator = iterator();

        while (iterator.hasNext()) {
            Guide guide = iterator.next();

            if (productIdentifier.equals(guide.getProductIdentifier())) {
                return guide;
            }
        }

        return null;
    }

    public synchronized Guide getDownloadedWithId(int guideId) {
        // -1 is treated as meaning no id.
        if (guideId == -1) {
            return null;
        }

        java.util.Iterator<Guide> iterator = iterator();

        while (iterator.hasNext()) {
            Guide guide = iterator.next();

            // Placeholders are skipped before the summary is touched, because their summary is
            // null. Ids are compared as strings, so a summary id "7" matches 7 but "07" does not.
            if (!(guide instanceof GuideDownloading)
                    && String.valueOf(guideId).equals(guide.getSummary().id)) {
                return guide;
            }
        }

        return null;
    }

    public synchronized boolean isGuideDownloading(String productIdentifier) {

        // True only when the entry for this identifier is a GuideDownloading placeholder; an empty
        // identifier, an unknown one or a completed guide gives false.
        if (TextUtils.isEmpty(productIdentifier)){
            return false;
        }

        Guide guideDownloading = get(productIdentifier);
        if (guideDownloading == null) {
            return false;
        } else {
            return (guideDownloading instanceof GuideDownloading) ? true : false;
        }
    }

    private synchronized void add(Guide guide) {
        guides.add(guide);
        // Re-sorting on every add keeps name order after placeholders and saved guides are
        // inserted.
        Collections.sort(guides, guideComparator);
        new GuideSetUpdated().post();
    }

    /**
     * Notifying removal is the default; only the save-complete path opts out.
     */
    private void remove(String productIdentifier) {
        remove(productIdentifier, true);
    }

    private synchronized void remove(String productIdentifier, boolean notify) {
        // Null and empty identifiers are both normalised to "", so a null argument removes the
        // first guide whose identifier is null or empty.
        productIdentifier = TextUtils.isEmpty(productIdentifier) ? "" : productIdentifier;
        java.util.Iterator<Guide> iter = guides.iterator();

        while (iter.hasNext()) {
            Guide guide = iter.next();

            if (productIdentifier.equals(TextUtils.isEmpty(guide.getProductIdentifier()) ? "" : guide.getProductIdentifier())) {
                iter.remove();

                if (notify)
                    new GuideSetUpdated.Removed(productIdentifier).post();

                // Only the first match is removed; a later entry with the same identifier stays.
                break;
            }
        }
    }

    @Override
    public java.util.Iterator<Guide> iterator() {
        // The returned iterator reads the live list and rejects remove, so callers cannot alter
        // the set through it.
        return new Iterator();
    }

    /**
     * Returns true, meaning the guide is skipped, in any of these cases: the database file is
     * missing; it is neither readable nor writable even after trying to set both; opening it
     * throws SQLiteException; it has two tables or fewer; or the error handler reports corruption.
     * Each case is reported to Crashlytics first. A guide whose entry is a download placeholder is
     * never treated as corrupted.
     */
    private boolean checkDatabaseCorruption(String guideProductIdentifier, String guideDatabasePath) {
        GuideDatabaseErrorHandler errorHandler = GuideDatabaseErrorHandler.newInstance();

        boolean isGuideDownloading = isGuideDownloading(guideProductIdentifier);
        if (isGuideDownloading) {
            return false;
        }

        File file = new File(guideDatabasePath);

        if (!file.exists()) {
            Crashlytics.setString("DATABASE_EX", "Database file missing for : " + guideDatabasePath);
            Crashlytics.logException(new FileNotFoundException());
            return true;
        }

        if (file.exists()) {
            boolean canRead = file.setReadable(true);
            boolean canWrite = file.setWritable(true);

            // The file is rejected only when both read and write access fail; either one is enough
            // to continue.
            if (!file.canRead() && !file.canWrite()) {
                Crashlytics.setString("DATABASE_EX", "Database file permission error for : " + guideDatabasePath + " read = " + file.canRead() + " " + canRead + " write = " + file.canWrite() + " " + canWrite);
                Crashlytics.logException(new IllegalAccessException());
                return true;
            }
        }

        SQLiteDatabase database = null;

        try {
            database = new GuideDatabase(guideDatabasePath, context).getSession().getDatabase();
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return true;
        }

        // A database with at most two tables is counted as incomplete without running the
        // corruption check.
        if (Utils.tableCount(database) <= 2) {
            Crashlytics.log("Database file missing tables for : " + guideDatabasePath);
            return true;
        }

        boolean result = errorHandler.isCorrupted(database);
        if (result) {

            // After the report, the handler tries to resolve the corruption, but the method still
            // returns true, so the guide stays out of this scan.
            CrashlyticsUtil.sendDatabaseDebugReportForEvent(database, new SQLiteDatabaseCorruptException(), 0L, 0L);
            errorHandler.resolveCorruption(database);
        }

        return result;
    }

    /**
     * Read-only iterator over the guides; remove() is not supported.
     */
    private class Iterator implements java.util.Iterator<Guide> {

        private java.util.Iterator<Guide> iter;

        public Iterator() {
            iter = guides.iterator();
        }

        @Override
        public boolean hasNext() {
            return iter.hasNext();
        }

        @Override
        public Guide next() {
            return iter.next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
