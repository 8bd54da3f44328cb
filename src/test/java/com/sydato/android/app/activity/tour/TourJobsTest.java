/*
 * Robolectric tests of the tour screens against the guide that GuideTestSupport installs. They
 * cover the overview and deep links, media download with a retry on failure, geofence-driven
 * paging, the audio service, the gallery, resuming saved progress, confirming before leaving, and
 * skipping a stop from the full-screen map. Each test starts from the same state: the setup method
 * installs the guide, clears tour progress and sends binds to AudioPlayerService to a real service
 * binder. Screens are built through start, which gives the class and pumps the main looper with
 * idle. The tour helper adds the guide extras and the tour id, whose type depends on the screen.
 */
package com.sydato.android.app.activity.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.tour.audio.AudioPlayerService;
import com.sydato.android.app.activity.tour.gallery.TourGalleryActivity;
import com.sydato.android.app.activity.tour.media.RetryDownloadMediaDialogFragment;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.Persistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import stubserver.StubServer;


/**
 * Tours on the replacement server's guide 101: tour 1 "Waterfront Walk" with the stops
 * "The Old Crane" (audio tour-stop1.wav) and "Lighthouse Steps"; tour 2 "Old Town Loop".
 */
@RunWith(RobolectricTestRunner.class)
public class TourJobsTest {
    /**
     * Guide id used in deep links and tour persistence lookups; PROD below keys the bundle files
     * and the tour preferences.
     */
    private static final int GUIDE = GuideTestSupport.GUIDE_ID;
    private static final String PROD = GuideTestSupport.PRODUCT_IDENTIFIER;
    private Application app;

    /**
     * Runs before every test, so each test gets a freshly installed guide and its own Application
     * in app.
     */
    @Before
    public void download() throws Exception {
        app = GuideTestSupport.installGuide();
        // The app's stores outlive one test's Application here: start with no saved tour progress.
        Persistence.TOUR_PREFERENCES.get().reset(PROD, java.util.Collections.singletonList(1L));
        // Robolectric does not bind real services: hand the pages the real service's binder.
        AudioPlayerService audio = Robolectric.buildService(AudioPlayerService.class).create().get();
        // Any bindService for this component name returns this one service's binder, so the pages
        // talk to a created service instead of getting no connection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), audio.onBind(null));
    }

    @Test
    public void overviewShowsStopsWithDistanceAndTime() throws Exception {
        // The overview takes the tour id as a String, hence "1" rather than 1L.
        Activity overview = start(TourActivity.class, tour("1"));
        ViewGroup stops = (ViewGroup) overview.findViewById(R.id.listContainer);
        assertTrue(text(stops).contains("The Old Crane") && text(stops).contains("Lighthouse Steps"));
        String duration = ((TextView) overview.findViewById(R.id.tourDuration)).getText().toString();
        // Requires at least two digits anywhere in the duration text; "25 min" alone would also
        // pass, since the digits need not be in separate numbers.
        assertTrue(duration, duration.matches(".*\\d.*\\d.*"));
        // A link to the second tour opens that tour's overview.
        Activity second = start(TourActivity.class, UriLauncher.getIntent("gb://guide/" + GUIDE + "/tour/2", app));
        // "Customs House" is a stop that only the second tour lists, so finding it proves the link
        // opened tour 2.
        assertTrue(text((ViewGroup) second.findViewById(R.id.listContainer)).contains("Customs House"));
        // So does the guide drawer's row for it, in the guide's own screen.
        Activity guide = GuideTestSupport.fromDrawer("Old Town Loop");
        assertTrue(text((ViewGroup) guide.findViewById(R.id.listContainer)).contains("Customs House"));
        GuideTestSupport.closeShown();
    }

    @Test
    public void beginDownloadsTheMediaIntoTheBundle() throws Exception {
        // The guide's zip carries the audio too: without it in the bundle, Begin fetches it again.
        final File audio = GuideBundleFactory.get(PROD, app).getFile("tour-stop1.wav");
        // Asserting the delete proves the file was there, so the later exists check can only pass
        // through a fresh download.
        assertTrue(audio.delete());
        // Reference bytes are read straight from the media URL stored for tour 1's first stop, so
        // the test compares content and not only the file's presence.
        final byte[] served = IOUtils.toByteArray(new URL(Persistence.TOUR_PERSISTENCE.get(GUIDE).getTourMedia(1, 1, false).getMedia()));
        Activity overview = start(TourActivity.class, tour("1"));
        overview.findViewById(R.id.actionButton).performClick();
        // Polls until the downloaded file exists and matches the served bytes exactly.
        GuideTestSupport.waitFor(() -> audio.exists() && Arrays.equals(served, FileUtils.readFileToByteArray(audio)));
        // Then the walk starts.
        GuideTestSupport.waitFor(() -> GuideTestSupport.nextStarted(TourNavigationActivity.class) != null);
    }

    @Test
    public void beginOffersARetryWhenTheHostLacksTheAudio() throws Exception {
        // The server publishes a third tour whose one audio file it does not have.
        StubServer.shared().updateGuide(PROD, "INSERT INTO guidebook_tour (id, guide_id, name, description, headline, headline_description, cover, concluding_message, conclusion_action_menuitem_id_1, conclusion_action_menuitem_id_2) VALUES (3, ${GUIDE}, 'Night Walk', '', '', '', 'tour-cover.png', '', NULL, NULL);\n"
                + "INSERT INTO guidebook_tourmediatrack (id, tour_id, name) VALUES (2, 3, 'English');\n"
                + "INSERT INTO guidebook_tourstop (id, tour_id, name, description, latitude, longitude, rank) VALUES (4, 3, 'Harbour Lights', '', 45.5290, -122.6635, 0);\n"
                + "INSERT INTO guidebook_tourmedia (id, tour_stop_id, tour_stop_point_id, track_id, media, plays_enroute, file_size) VALUES (3, 4, NULL, 2, '${MEDIA}/service/" + PROD + "/night-walk.m4a', 0, 8044);", null);
        // Opening the guide's own link and waiting for that screen to finish comes before the
        // overview of tour 3 is started.
        Activity guide = GuideTestSupport.open(ContainerActivity.class, UriLauncher.getIntent("gb://guide/" + GUIDE, app));
        GuideTestSupport.waitFor(guide::isFinishing);
        Activity overview = start(TourActivity.class, tour("3"));
        overview.findViewById(R.id.actionButton).performClick();
        // Begin on tour 3 has to end in the retry dialog, because the media row points at a file
        // the host cannot serve.
        GuideTestSupport.waitFor(() -> retryShown(overview) != null);
        // Trying again fails the same way and offers the retry once more.
        android.support.v7.app.AlertDialog first = retryShown(overview);
        first.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        GuideTestSupport.waitFor(() -> retryShown(overview) != null && retryShown(overview) != first);
    }

    /**
     * Returns the retry fragment's dialog only while it is showing; a missing fragment, a dialog
     * not yet created or a hidden dialog all give null.
     */
    private static android.support.v7.app.AlertDialog retryShown(Activity activity) {
        DialogFragment retry = (DialogFragment) activity.getFragmentManager().findFragmentByTag(RetryDownloadMediaDialogFragment.FRAGMENT_TAG);
        return retry != null && retry.getDialog() != null && retry.getDialog().isShowing() ? (android.support.v7.app.AlertDialog) retry.getDialog() : null;
    }

    @Test
    public void geofenceEventMovesThePagerToTheStop() throws Exception {
        // Kept as a controller instead of going through start, so the test can pause and resume
        // the same instance later.
        org.robolectric.android.controller.ActivityController<TourNavigationActivity> screen = Robolectric.buildActivity(
                TourNavigationActivity.class, tour(1L).setClass(app, TourNavigationActivity.class)).setup();
        idle(10);
        Activity navigation = screen.get();
        ViewPager pager = (ViewPager) navigation.findViewById(R.id.viewPager);
        // The walk opens on its first page.
        assertEquals(0, pager.getCurrentItem());
        // What Play services sends through the PendingIntent GoogleGeofenceManager registers.
        app.sendBroadcast(new Intent("com.sydato.android.ACTION_RECEIVE_GEOFENCE_EVENT").setPackage(app.getPackageName())
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER));
        idle(5);
        // One enter event advances the pager by exactly one page.
        assertEquals(1, pager.getCurrentItem());
        // Leaving the app and coming back does not take the walk on again.
        screen.pause().resume();
        idle(5);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void servicePlaysPausesAndPausesOnHeadsetUnplug() throws Exception {
        Uri audio = GuideBundleFactory.get(PROD, app).getFileUri("tour-stop1.wav");
        // ShadowMediaPlayer needs media info registered for a data source before the player can
        // prepare it; here 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A separate service instance from the one bound in setup, driven directly through its
        // methods.
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        service.setMedia(audio);
        service.playToggle();
        assertTrue(service.isPlaying());
        // The ongoing notification offers the service's media actions.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first posted notification; it must carry exactly three actions.
        assertEquals(3, shadowOf(nm).getAllNotifications().get(0).actions.length);
        service.playToggle();
        assertFalse(service.isPlaying());
        // Playing again; the start the service asked for arrives, then the headset is unplugged.
        service.playToggle();
        assertTrue(service.isPlaying());
        // Pops the start intent the service issued for itself and delivers it with start id 1.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        app.sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Lets the noisy-audio receiver run on the main looper before playback is checked.
        idle(1);
        assertFalse(service.isPlaying());
    }

    @Test
    public void galleryPagesThroughTheStopImages() throws Exception {
        Activity gallery = start(TourGalleryActivity.class, tour(1L));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        // The expected page count comes from persistence, so the test follows the seeded images
        // instead of a fixed number.
        int images = Persistence.TOUR_PERSISTENCE.get(GUIDE).getTourStopImages(1).size();
        assertEquals(images, pager.getAdapter().getCount());
        // Page tags are zero-based but the label is one-based: tag 0 shows page 1 of images.
        assertEquals(app.getString(R.string.PHOTO_PAGE_NUMBER, 1, images),
                ((TextView) pager.findViewWithTag(0).findViewById(R.id.pageNumber)).getText().toString());
    }

    @Test
    public void resumeWalksFromTheSavedStopToTheConclusion() throws Exception {
        // The first stop (position 0) was reached earlier: the walk resumes on the way to the second.
        Persistence.TOUR_PREFERENCES.get().setCurrentStopPosition(PROD, 1, 0f);
        Activity navigation = start(TourNavigationActivity.class, tour(1L));
        ViewPager pager = (ViewPager) navigation.findViewById(R.id.viewPager);
        // Three pages follow the saved stop. Tag 0 names the next stop, tag 1 carries the next
        // button after the enter event, and tag 2 is the conclusion.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Lighthouse Steps", ((TextView) pager.findViewWithTag(0).findViewById(R.id.stopName)).getText().toString());
        app.sendBroadcast(new Intent("com.sydato.android.ACTION_RECEIVE_GEOFENCE_EVENT").setPackage(app.getPackageName())
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER));
        idle(5);
        pager.findViewWithTag(1).findViewById(R.id.nextScreenButton).performClick();
        idle(5);
        // The next button moves from page 1 to the conclusion at 2.
        assertEquals(2, pager.getCurrentItem());
        android.view.View conclusion = pager.findViewWithTag(2);
        assertTrue(GuideTestSupport.shows(conclusion, "Thanks for walking with us!"));
        // Its first action is the guide's Schedule menu item.
        conclusion.findViewById(R.id.conclusionActionOne).performClick();
        idle(2);
        // Opens the Schedule screen from the intent the conclusion action started.
        Activity schedule = GuideTestSupport.openShown(ScheduleActivity.class, shadowOf(navigation).getNextStartedActivity());
        assertTrue(GuideTestSupport.texts(schedule).contains("Opening Keynote"));
        GuideTestSupport.closeShown();
    }

    @Test
    public void backAsksBeforeLeavingTheTour() throws Exception {
        Activity navigation = start(TourNavigationActivity.class, tour(1L));
        // Back must leave the activity running and show a confirmation instead.
        navigation.onBackPressed();
        assertFalse(navigation.isFinishing());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        // Only the dialog's positive button finishes the navigation.
        assertTrue(navigation.isFinishing());
    }

    @Test
    public void skipToAStopOnTheFullscreenMapMovesTheNavigationThere() throws Exception {
        Activity navigation = start(TourNavigationActivity.class, tour(1L));
        ViewPager pager = (ViewPager) navigation.findViewById(R.id.viewPager);
        // The progress popup's "view map" opens the full-screen map for its result.
        pager.findViewWithTag(0).findViewById(R.id.progressIndicator).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.viewMap).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult map = shadowOf(navigation).getNextStartedActivityForResult();
        // The request code must match the one the map returns under, or the navigation would not
        // recognise the result.
        assertEquals(TourFullscreenMapActivity.REQUEST_CODE, map.requestCode);
        Activity fullscreen = start(TourFullscreenMapActivity.class, map.intent);
        // Without Play services there is no marker to tap: take the step its info window's tap takes.
        java.lang.reflect.Method skip = TourFullscreenMapView.class.getDeclaredMethod("showDialog", com.sydato.android.guide.GuideTourStop.class);
        skip.setAccessible(true);
        // Stop id 2 in tour 1 is Lighthouse Steps, the stop the walk skips to.
        skip.invoke(fullscreen.findViewById(R.id.mapView), Persistence.TOUR_PERSISTENCE.get(GUIDE).getTourStop(2L));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertTrue(fullscreen.isFinishing());
        // Robolectric does not pass results between activities, so the map's result code is handed
        // back by hand, with no data intent.
        shadowOf(navigation).receiveResult(map.intent, shadowOf(fullscreen).getResultCode(), null);
        idle(5);
        // After the skip the pager shows the same three pages as resuming after the first stop.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Lighthouse Steps", ((TextView) pager.findViewWithTag(0).findViewById(R.id.stopName)).getText().toString());
    }

    /**
     * Builds the extras shared by all tour screens: GuideParams writes the guide, and "id" holds
     * the tour. Any id that is neither a String nor a Long fails the Long cast with
     * ClassCastException.
     */
    private Intent tour(Object id) {
        Intent intent = new Intent();
        new GuideParams(GUIDE).setAsExtras(intent);
        // The overview reads the tour id as a String; navigation and gallery read a long.
        return id instanceof String ? intent.putExtra("id", (String) id) : intent.putExtra("id", (Long) id);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        // Overwrites any component already on the intent, so map.intent can be reused for
        // TourFullscreenMapActivity.
        intent.setClass(app, type);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Gives the asynchronous loads of the new screen about half a second of looper turns
        // before the caller inspects views.
        idle(10);
        return activity;
    }

    /**
     * Joins the text of direct TextView children only, one per line. Text nested inside child
     * layouts is skipped, and an empty group gives an empty string.
     */
    private static String text(ViewGroup group) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) sb.append(((TextView) group.getChildAt(i)).getText()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Each round runs the main looper's queued tasks and then sleeps 50 ms, so background threads
     * can post results that the next round picks up.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
