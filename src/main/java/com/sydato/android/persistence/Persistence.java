/*
 * Caches the stores the app shares: AppScoped holds one value per application object and
 * GuideScoped one value per guide id, each built by its create method on the first get. Both
 * compare the application they were built for against GuidebookApplication.INSTANCE and rebuild
 * when it differs. Guide stores are built only for downloaded guides and remember each guide's
 * product identifier, so clearGuideScope can drop every entry for a product across all scopes in
 * GUIDE_SCOPES. Several guide stores are built on GUIDE_SESSION.get, so after a clear they fetch
 * the session through it again.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.DaoMaster;
import com.sydato.android.DaoSession;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.app.activity.photos.AlbumPersistence;
import com.sydato.android.app.activity.tour.TourPersistence;
import com.sydato.android.app.activity.tour.TourPreferences;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's shared stores, each made on first use and kept: app-wide ones and one per downloaded
 * guide. A guide's stores are dropped when its data changes (clearGuideScope).
 */
public class Persistence {

    public abstract static class AppScoped<T> {
        private T instance;
        /**
         * Compared by identity with the application object that was current when the value was
         * made.
         */
        private Context madeFor;

        /** Made again when the application is a new one (its stores belong to the one that made them). */
        public synchronized T get() {
            if (instance == null || madeFor != GuidebookApplication.INSTANCE) {
                madeFor = GuidebookApplication.INSTANCE;
                instance = create(madeFor);
            }
            return instance;
        }

        protected abstract T create(Context context);
    }

    public abstract static class GuideScoped<T> {
        /**
         * Keyed by guide id; productIdentifiers holds the same keys, each mapped to its guide's
         * product identifier for clear.
         */
        private final Map<Long, T> instances = new HashMap<>();
        private final Map<Long, String> productIdentifiers = new HashMap<>();
        private Context madeFor;

        /**
         * Null when no downloaded guide has this id.
         */
        public synchronized T get(long guideId) {
            // A different application object drops every cached value of this scope, not only the
            // one asked for.
            if (madeFor != GuidebookApplication.INSTANCE) {
                madeFor = GuidebookApplication.INSTANCE;
                instances.clear();
                productIdentifiers.clear();
            }
            T instance = instances.get(guideId);
            if (instance == null) {
                GuideSet guideSet = GuideSet.get();
                // Only downloaded guides get stores; the id is narrowed to int for the GuideSet
                // lookup.
                Guide guide = guideSet == null ? null : guideSet.getDownloadedWithId((int) guideId);
                if (guide == null) {
                    // Nothing is cached for a missing guide, so a later download is picked up on
                    // the next get.
                    return null;
                }
                instance = create(guide, guideId, GuidebookApplication.INSTANCE);
                instances.put(guideId, instance);
                productIdentifiers.put(guideId, guide.getProductIdentifier());
            }
            return instance;
        }

        /**
         * Reached through clearGuideScope. Removes every id whose product identifier matches,
         * using the iterator so the map can change while it is walked.
         */
        synchronized void clear(String productIdentifier) {
            for (Iterator<Map.Entry<Long, String>> it = productIdentifiers.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Long, String> entry = it.next();
                if (entry.getValue().equals(productIdentifier)) {
                    instances.remove(entry.getKey());
                    it.remove();
                }
            }
        }

        protected abstract T create(Guide guide, long guideId, Context context);
    }

    /**
     * Keeps no entities: the sync and the other stores write the same rows through sessions of
     * their own, so a row read here before they wrote it would be handed back as it was.
     */
    public static final AppScoped<DaoSession> APP_SESSION = new AppScoped<DaoSession>() {
        @Override
        protected DaoSession create(Context context) {
            return new DaoMaster(new GuidebookDatabase(context).getDatabase()).newSession(IdentityScopeType.None);
        }
    };

    public static final AppScoped<RatingPreferences> RATING_PREFERENCES = new AppScoped<RatingPreferences>() {
        @Override
        protected RatingPreferences create(Context context) {
            return new RatingPreferences(context);
        }
    };

    public static final AppScoped<NpsSurveyPreferences> NPS_SURVEY_PREFERENCES = new AppScoped<NpsSurveyPreferences>() {
        @Override
        protected NpsSurveyPreferences create(Context context) {
            return new NpsSurveyPreferences(context);
        }
    };

    public static final AppScoped<TourPreferences> TOUR_PREFERENCES = new AppScoped<TourPreferences>() {
        @Override
        protected TourPreferences create(Context context) {
            return new TourPreferences(context);
        }
    };

    public static final GuideScoped<com.sydato.android.guide.DaoSession> GUIDE_SESSION =
            new GuideScoped<com.sydato.android.guide.DaoSession>() {
        @Override
        protected com.sydato.android.guide.DaoSession create(Guide guide, long guideId, Context context) {
            return guide.getDatabase(context).getSession();
        }
    };

    public static final GuideScoped<GuidePersistence> GUIDE_PERSISTENCE = new GuideScoped<GuidePersistence>() {
        @Override
        protected GuidePersistence create(Guide guide, long guideId, Context context) {
            // The nested get takes GUIDE_SESSION's own lock and returns its cached session, so
            // this store shares the session with the other stores for the same id.
            return new GuidePersistence(GUIDE_SESSION.get(guideId));
        }
    };

    public static final GuideScoped<GuideOptionPersistence> GUIDE_OPTION_PERSISTENCE = new GuideScoped<GuideOptionPersistence>() {
        @Override
        protected GuideOptionPersistence create(Guide guide, long guideId, Context context) {
            return new GuideOptionPersistence(GUIDE_SESSION.get(guideId));
        }
    };

    public static final GuideScoped<MenuItemsPersistence> MENU_ITEMS_PERSISTENCE = new GuideScoped<MenuItemsPersistence>() {
        @Override
        protected MenuItemsPersistence create(Guide guide, long guideId, Context context) {
            // Built on both the app-wide session and the guide's session.
            return new MenuItemsPersistence(APP_SESSION.get(), GUIDE_SESSION.get(guideId), guideId);
        }
    };

    public static final GuideScoped<TourPersistence> TOUR_PERSISTENCE = new GuideScoped<TourPersistence>() {
        @Override
        protected TourPersistence create(Guide guide, long guideId, Context context) {
            return new TourPersistence(GUIDE_SESSION.get(guideId));
        }
    };

    public static final GuideScoped<BundlePersistence> BUNDLE_PERSISTENCE = new GuideScoped<BundlePersistence>() {
        @Override
        protected BundlePersistence create(Guide guide, long guideId, Context context) {
            // Ignores the guide: each guide id gets its own instance, built the same way.
            return new BundlePersistence(new BundleLocationPersistence(context), context.getResources());
        }
    };

    public static final GuideScoped<AlbumPersistence> ALBUM_PERSISTENCE = new GuideScoped<AlbumPersistence>() {
        @Override
        protected AlbumPersistence create(Guide guide, long guideId, Context context) {
            return new AlbumPersistence();
        }
    };

    /**
     * clearGuideScope reaches only the scopes listed here; a GuideScoped left out would keep
     * serving a guide's old stores after its data changed.
     */
    private static final GuideScoped<?>[] GUIDE_SCOPES = {GUIDE_SESSION, GUIDE_PERSISTENCE,
            GUIDE_OPTION_PERSISTENCE, MENU_ITEMS_PERSISTENCE, TOUR_PERSISTENCE, BUNDLE_PERSISTENCE,
            ALBUM_PERSISTENCE};

    public static void clearGuideScope(String productIdentifier) {
        for (GuideScoped<?> scope : GUIDE_SCOPES) {
            // Each scope is cleared under its own lock, so the scopes are not cleared together as
            // one step.
            scope.clear(productIdentifier);
        }
    }

    private Persistence() {
    }
}
