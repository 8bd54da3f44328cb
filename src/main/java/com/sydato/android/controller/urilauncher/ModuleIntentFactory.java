/*
 * Maps a module name from a guide uri to an intent for the screen that shows that module. Each
 * name is looked up in a static table of factory instances, the chosen factory builds the base
 * intent, and the uri's query parameters are then added to it as string extras. Unknown names
 * throw CouldNotCreateIntentException, which callers can catch to report an unsupported module.
 */
package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sydato.android.app.activity.ExternalAppActivity;
import com.sydato.android.app.activity.InboxActivity;
import com.sydato.android.app.activity.MessageActivity;
import com.sydato.android.app.activity.NotesActivity;
import com.sydato.android.app.activity.PoisActivity;
import com.sydato.android.app.activity.RssActivity;
import com.sydato.android.app.activity.ScannerActivity;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.TodoActivity;
import com.sydato.android.app.activity.TwitterActivity;
import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.app.activity.attendees.AttendeesActivity;
import com.sydato.android.app.activity.menuitem_card.MenuItemCardHomeActivity;
import com.sydato.android.app.activity.messaging.MessagingActivity;
import com.sydato.android.app.activity.photos.PhotoIntentFactory;
import com.sydato.android.app.activity.tour.TourActivity;
import com.sydato.android.controller.AlbumIntentFactory;
import com.sydato.android.controller.CalendarIntentFactory;
import com.sydato.android.controller.EventIntentFactory;
import com.sydato.android.controller.PoiIntentFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Generates module intents from gb modules uri segments.
 */
public abstract class ModuleIntentFactory {

    /**
     * Keys are exact, case-sensitive module names as they appear in uris, such as "googleMaps".
     * Several aliases point to the same kind of factory, for example "map" and "maps", or "pois",
     * "list", "exhibitors" and "exhibitor". Instances are shared across all calls, so factories
     * should not keep per-call state.
     */
    private static final Map<String, ModuleIntentFactory> FACTORIES = new HashMap<String, ModuleIntentFactory>() {{
        put("event", new EventIntentFactory());
        put("map", new MapIntentFactory());
        put("maps", new MapIntentFactory());
        put("album", new AlbumIntentFactory());
        put("photos", new AlbumIntentFactory());
        put("photo", new PhotoIntentFactory());
        put("info", new PoiIntentFactory());
        put("poi", new PoiIntentFactory());
        put("pois", new NewIntentFactory(PoisActivity.class));
        put("list", new NewIntentFactory(PoisActivity.class));
        put("exhibitors", new NewIntentFactory(PoisActivity.class));
        put("exhibitor", new NewIntentFactory(PoisActivity.class));
        put("twitter", new NewIntentFactory(TwitterActivity.class));
        put("web", new ProductIdentifierIntentFactory(WebActivity.class));
        put("feedback", new ProductIdentifierIntentFactory(WebActivity.class));
        put("calendar", new CalendarIntentFactory());
        put("schedule", new NewIntentFactory(ScheduleActivity.class));
        put("task", new NewIntentFactory(TodoActivity.class));
        put("rss", new NewIntentFactory(RssActivity.class));
        put("scanner", new ProductIdentifierIntentFactory(ScannerActivity.class));
        put("message", new NewIntentFactory(MessageActivity.class));
        put("inbox", new NewIntentFactory(InboxActivity.class));
        put("messages", new NewIntentFactory(InboxActivity.class));
        put("pdf", new OpenPdfIntentFactory());
        put("googleMaps", GmapsFactory.get());
        put("attendees", new NewIntentFactory(AttendeesActivity.class));
        put("notes", new NewIntentFactory(NotesActivity.class));
        put("externalApp", new NewIntentFactory(ExternalAppActivity.class));
        put("chat", new NewIntentFactory(MessagingActivity.class));
        put("tour", new NewIntentFactory(TourActivity.class) {
            // The tour overview reads its "id" as a string.
            @Override
            protected boolean castIdToString() {
                return true;
            }
        });
        put("menuitemcards", new NewIntentFactory(MenuItemCardHomeActivity.class));
    }};

    /**
     * Subclasses build the intent for their module from the parsed uri. Parameters are added
     * afterwards, so subclasses need not copy them.
     */
    protected abstract Intent createBaseIntent(GuideUri launchObject, Context context);

    private final Intent createIntent(GuideUri uri, Context context) {
        final Intent intent = createBaseIntent(uri, context);
        // Runs after the base intent is built, so a query parameter replaces any extra the factory
        // stored under the same key.
        transferParameters(uri, intent);

        return intent;
    }

    public static Intent createIntent(GuideUri launchObject, String name, Context context) {
        // Checked before get, so an unknown name fails with a descriptive exception instead of a
        // null factory.
        if (!FACTORIES.containsKey(name)) {
            throw new CouldNotCreateIntentException("Module '" + name + "' does not exist.");
        }

        return FACTORIES.get(name).createIntent(launchObject, context);
    }

    private static void transferParameters(final GuideUri launchObject, final Intent intent) {
        final GuideUri.Parameters parameters = launchObject.parameters;
        // Every value is passed as a String extra, whatever type the target screen reads. For
        // "?dataSource=None&id=5" only id is added, with value "5".
        for (final String key : parameters.getKeys()) {
            final String value = parameters.get(key);
            
            // Skip a dataSource that is empty or "None"
            if (key.equals("dataSource") && (value.equals("None") || TextUtils.isEmpty(value))) {
                continue;
            }

            intent.putExtra(key, value);
        }
    }
}
