/*
 * Turns a gb uri into a Fragment that can be embedded in place of the activity the uri would
 * normally start. The uri becomes an intent through UriLauncher, and the package manager resolves
 * that intent to an activity class name. The name is looked up in a static table of providers, and
 * the matching provider builds the fragment from the intent's extras. The two canResolve overloads
 * run the same lookup without building anything, so callers can check a uri before asking for its
 * fragment.
 */
package com.sydato.android.controller.urilauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.CalendarActivity;
import com.sydato.android.app.activity.GoogleMapsActivity;
import com.sydato.android.app.activity.InboxActivity;
import com.sydato.android.app.activity.MapActivity;
import com.sydato.android.app.activity.NotesActivity;
import com.sydato.android.app.activity.PoisActivity;
import com.sydato.android.app.activity.RssActivity;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.TodoActivity;
import com.sydato.android.app.activity.TwitterActivity;
import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.app.activity.attendees.AttendeesActivity;
import com.sydato.android.app.activity.attendees.AttendeesFragmentProvider;
import com.sydato.android.app.activity.guide.details.poi.PoiActivity;
import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.app.activity.menuitem_card.MenuItemCardFragmentProvider;
import com.sydato.android.app.activity.menuitem_card.MenuItemCardHomeActivity;
import com.sydato.android.app.activity.messaging.MessagingActivity;
import com.sydato.android.app.activity.messaging.MessagingProvider;
import com.sydato.android.app.activity.photos.AlbumActivity;
import com.sydato.android.app.activity.tour.TourActivity;
import com.sydato.android.app.activity.tour.TourFragmentProvider;
import com.sydato.android.controller.AlbumProvider;
import com.sydato.android.controller.CalendarFragmentProvider;
import com.sydato.android.controller.EventProvider;
import com.sydato.android.controller.GoogleMapsProvider;
import com.sydato.android.controller.InboxProvider;
import com.sydato.android.controller.MapProvider;
import com.sydato.android.controller.NotesProvider;
import com.sydato.android.controller.PoiProvider;
import com.sydato.android.controller.PoisProvider;
import com.sydato.android.controller.RssProvider;
import com.sydato.android.controller.ScheduleProvider;
import com.sydato.android.controller.TodoProvider;
import com.sydato.android.controller.TwitterFragmentProvider;
import com.sydato.android.controller.WebProvider;

import java.util.HashMap;
import java.util.Map;

public class FragmentResolver {
    /**
     * Builds a fragment that stands in for one activity, using the intent that would otherwise
     * have started that activity.
     */
    public interface Provider {
        Fragment make(Intent intent);
    }

    /**
     * Template for providers whose fragments take their whole configuration from the intent
     * extras; subclasses only supply the empty fragment.
     */
    public static abstract class BaseProvider implements Provider {
        @Override
        public Fragment make(final Intent intent) {
            final Fragment fragment = makeFragment();
            // The extras become the fragment arguments, so values added in resolve, such as
            // guideId and title, reach the fragment through getArguments.
            fragment.setArguments(intent.getExtras());
            return fragment;
        }

        protected abstract Fragment makeFragment();
    }

    /**
     * Keys are fully qualified activity class names, matching what getClassName returns from
     * resolution. The table is filled once by the anonymous subclass's instance initializer, and
     * no null key is ever added. Activities missing from the table cannot be embedded.
     */
    private static final Map<String, Provider> FRAGMENT_MAP = new HashMap<String, Provider>() {
        {
            put(PoisActivity.class.getName(), new PoisProvider());
            put(PoiActivity.class.getName(), new PoiProvider());
            put(EventActivity.class.getName(), new EventProvider());
            put(AlbumActivity.class.getName(), new AlbumProvider());
            put(RssActivity.class.getName(), new RssProvider());
            put(TodoActivity.class.getName(), new TodoProvider());
            put(MapActivity.class.getName(), new MapProvider());
            put(InboxActivity.class.getName(), new InboxProvider());
            put(ScheduleActivity.class.getName(), new ScheduleProvider());
            put(TwitterActivity.class.getName(), new TwitterFragmentProvider());
            put(WebActivity.class.getName(), new WebProvider());
            put(CalendarActivity.class.getName(), new CalendarFragmentProvider());
            put(NotesActivity.class.getName(), new NotesProvider());
            put(GoogleMapsActivity.class.getName(), new GoogleMapsProvider());
            put(MessagingActivity.class.getName(), new MessagingProvider());
            put(AttendeesActivity.class.getName(), new AttendeesFragmentProvider());
            put(TourActivity.class.getName(), new TourFragmentProvider());
            put(MenuItemCardHomeActivity.class.getName(), new MenuItemCardFragmentProvider());

        }
    };

    public static boolean canResolve(final String gbUri, final Context context) {
        final Intent intent = getIntent(gbUri, context);
        // A uri that UriLauncher rejects or cannot turn into an intent yields null here and counts
        // as not resolvable.
        return intent == null ? false : canResolve(intent, context);
    }

    public static boolean canResolve(final Intent intent, final Context context) {
        // A null name, when no activity handles the intent, is never a key, so containsKey returns
        // false.
        final String className = getClassName(intent, context);
        return FRAGMENT_MAP.containsKey(className);
    }

    /**
     * Adds guideId and title to the intent before looking it up, so every provider gets them as
     * fragment arguments. For example, a uri resolving to PoisActivity returns a PoisProvider
     * fragment whose arguments hold the uri's extras plus these two. An unmapped class yields
     * null.
     */
    public static Fragment resolve(final String gbUri, final Context context, final int guideId, final String title) {
        final Intent intent = getIntent(gbUri, context);
        intent.putExtra("guideId", guideId);
        intent.putExtra("title", title);
        final String className = getClassName(intent, context);
        return FRAGMENT_MAP.containsKey(className) ? FRAGMENT_MAP.get(className).make(intent) : null;
    }

    private static String getClassName(final Intent intent, final Context context) {
        // The class comes from the activity that would really handle the intent, not from the uri
        // text, so aliases that lead to the same activity share one provider.
        final ComponentName component = intent.resolveActivity(context.getPackageManager());
        return component == null ? null : component.getClassName();
    }

    private static Intent getIntent(final String gbUri, final Context context) {
        Intent intent = null;
        try {
            // Any exception from UriLauncher, including validation failures, is swallowed here and
            // reported as a null intent.
            intent = UriLauncher.getIntent(gbUri, context);
        } catch (Exception ignored) {
        }

        return intent;
    }
}
