/*
 * Removes a saved guide as a background Task. The guide's alarms are cancelled first, then any
 * running download of it is cancelled and its local state and bundle files are deleted. Finally a
 * GuideDeleted event is posted and the guide's attendees state is removed. The menu items, tour
 * preferences, database and persistence scope are reset only when the guide was not downloading;
 * otherwise only the bundle is deleted.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.app.activity.tour.TourPersistence;
import com.sydato.android.messaging.event.GuideDeleted;
import com.sydato.android.persistence.AlarmUpdater;
import com.sydato.android.persistence.AttendeesState;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.GuideSet;

import java.util.List;

public class DeleteGuide extends Task {

    private final String productIdentifier;
    private final int guideId;
    private final Context context;

    public DeleteGuide(String productIdentifier, int guideId, Context context) {
        this.productIdentifier = productIdentifier;
        this.guideId = guideId;
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        new AlarmUpdater(context, guideId).cancelAll();
    }

    @Override
    protected Void execute() throws Cancelled {
        // Read before DownloadGuide.cancel, so the flag reflects the state from before the
        // cancellation.
        boolean wasDownloading = GuideSet.get().isGuideDownloading(productIdentifier);

        DownloadGuide.cancel(productIdentifier);

        if (!wasDownloading) {
            // reset all the menu items to the default state
            MenuItemsPersistence menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get((long) guideId);
            if (menuItemsPersistence != null) {
                menuItemsPersistence.resetMenuItemState();
            }
            resetTourPreferences();

            // The guide's database is the file guide.db under its bundle root. It is cleared
            // before GuideBundle.deleteGuide removes the bundle.
            String dbPath = GuideBundle.getGuideBundleRootPath(productIdentifier, context) + "guide.db";
            GuideDatabase.clear(dbPath);
            Persistence.clearGuideScope(productIdentifier);
        }

        GuideBundle.deleteGuide(productIdentifier, context);
        return null;
    }

    @Override
    protected void onPostExecute() {
        GuideDeleted.post(productIdentifier);
        AttendeesState.getInstance(guideId, context).remove();
    }

    private void resetTourPreferences() {
        TourPersistence tourPersistence = Persistence.TOUR_PERSISTENCE.get((long) guideId);

        if (tourPersistence != null) {
            // Preferences are reset only when tour persistence exists for the guide and lists at
            // least one tour.
            List<Long> tourIdList = tourPersistence.getTourIds(guideId);

            if (!tourIdList.isEmpty()){
                Persistence.TOUR_PREFERENCES.get().reset(productIdentifier, tourIdList);
            }
        }
    }
}
