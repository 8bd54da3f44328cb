/*
 * Checks the offline path of photo likes through PhotoLikeResource and PhotoAPI. The test points
 * the app at the local stub server, stores a session token, and removes the active network before
 * creating a like. The resource's listener must report the pending like at once. Then the network
 * is restored, the connectivity broadcast is sent, and getPhotoLikes is polled until an uncached
 * answer contains the like.
 */
package com.sydato.android.app.activity.photos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sydato.android.R;
import com.sydato.android.app.GuidebookMobileClient;
import com.sydato.android.persistence.SessionState;
import com.sydato.mobileclient.Error;
import com.sydato.mobileclient.ReadListener;
import com.sydato.mobileclient.resource.ItemListener;
import com.sydato.mobileclient.resource.ResourceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/**
 * A like made offline is kept by the offline client and reaches the server once the
 * network is back. Needs the server's /api/photo-likes/ routes and a signed-in user "token".
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoLikeTest {
    private static final String PID = "harbourtech2027";
    private static final long PHOTO_ID = 11L;

    @Test
    public void likeReachesServerAndSurvivesOffline() throws Exception {
        // Called only for its side effect; the returned server is not used.
        StubServer.shared();
        Application app = RuntimeEnvironment.application;
        // Selects the local server as the API environment; commit writes it synchronously, before
        // the client is built below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_environment", app.getString(R.string.LOCALHOST)).commit();
        SessionState.getInstance(app).setData("token");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Kept so the same network can be restored later; a null active network is how the shadow
        // reports being offline.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        PhotoAPI api = GuidebookMobileClient.get(app).newAPI(PhotoAPI.class);
        PhotoLikeResource resource = PhotoLikeResource.get(api, PID, "token", "user-1");
        final AtomicBoolean added = new AtomicBoolean();
        // Only onAdd matters here: it records whether the added item is the like for PHOTO_ID.
        resource.addListener(new ItemListener<PhotoLike>() {
            @Override public void onAdd(ResourceItem<PhotoLike> item) { added.set(item.getValue().photoID == PHOTO_ID); }
            @Override public void onRemove(ResourceItem<PhotoLike> item) {}
            @Override public void onChange(ResourceItem<PhotoLike> item) {}
        });
        api.createPhotoLike("GBST token", PID, new PhotoAPI.CreateBody(PHOTO_ID)).execute();
        // One idle of the main looper must be enough for the listener to see the like made while
        // offline.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the pending like shows while offline", added.get());

        shadowOf(cm).setActiveNetworkInfo(online);
        // What the system sends when the network is back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final AtomicBoolean onServer = new AtomicBoolean();
        // Up to 100 tries, 50 ms apart, stopping early once the server's list holds the like.
        for (int i = 0; i < 100 && !onServer.get(); i++) {
            api.getPhotoLikes("GBST token", PID).execute(new ReadListener<List<PhotoLike>>() {
                @Override public void start(long t, boolean cached) {}
                @Override public void noNetwork(long t, boolean cached) {}
                @Override public void error(long t, Error error, boolean cached) {}
                @Override public void success(long t, List<PhotoLike> likes, boolean cached) {
                    for (PhotoLike like : likes) {
                        // Cached answers are skipped, since a cached list could hold the pending
                        // like while the server does not yet have it.
                        if (!cached && like.photoID == PHOTO_ID) onServer.set(true);
                    }
                }
            });
            Thread.sleep(50);
            // Idling after the sleep lets callbacks posted to the main looper, including this
            // read's answer, run before the loop checks onServer.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the like reached the server", onServer.get());
    }
}
