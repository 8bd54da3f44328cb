/*
 * Registers the device for push messages through GoogleCloudMessaging, keeping the resulting
 * registration ID and the app version code in a private preferences file per user. Registration
 * and unregistration each run as a BackOffTask on the caller's executor, retried within a
 * 60-second budget. register decides whether a cached ID can be reused, and executeRegistration
 * then hands the ID to the client and writes it back. Only the most recently started registration
 * task is held in a shared static reference.
 */
package com.calroto.sdk.internal.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calroto.common.backoff.BackOff;
import com.calroto.common.backoff.DefaultBackOff;
import com.calroto.common.tasks.BackOffTask;
import com.calroto.sdk.internal.LayerClientImpl;
import com.calroto.sdk.internal.utils.Logging;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public class Gcm {
    /**
     * Holds the registration task started last, so that a new registration can cancel it first.
     */
    private static final AtomicReference<BackOffTask> currentTask = new AtomicReference<BackOffTask>(null);

    public static void register(Executor excecutor, Context context, LayerClientImpl client, UUID userId, String senderId) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String regId = null;
        SharedPreferences gcmPrefs = getGcmPreferences(context, userId);
        String storedRegId = gcmPrefs.getString("registration_id", "");
        // An empty string is both the default for a missing key and the value unregister stores,
        // so either case forces a fresh registration.
        if (storedRegId.isEmpty()) {
            Logging.log(2, "GCM registration not found.");
        } else {
            // A stored registration ID is only reused for the app version it was saved with.
            int registeredVersion = gcmPrefs.getInt("appVersion", Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            // Example: an ID saved under version code 5 is dropped once the app reports 6, and
            // regId stays null so the task asks GCM again.
            if (registeredVersion != currentVersion) {
                Logging.log(2, "App version changed.");
            } else {
                regId = storedRegId;
            }
        }

        executeRegistration(excecutor, context, senderId, client, gcm, userId, regId);
    }

    /**
     * Skips the cache check and upserts the given ID. If the given ID is null, the task still
     * calls gcm.register.
     */
    public static void registerWithId(Executor excecutor, final Context context, LayerClientImpl client, final UUID userId, String senderId, String registrationIdToUpsert) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        executeRegistration(excecutor, context, senderId, client, gcm, userId, registrationIdToUpsert);
    }

    public static void unregister(final Executor executor, final Context context, final UUID userId) {
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

        // Allows retries for at most 60000 ms of elapsed time.
        DefaultBackOff backOff = new DefaultBackOff.Builder()
                .setMaxElapsedMillis(60000)
                .build();

        BackOffTask<Void, Boolean> task = new BackOffTask<Void, Boolean>(backOff, null, null) {
            @Override
            protected Boolean perform(Void input) throws Exception {
                // Restored in finally, so a rename during the work does not stay on the executor's
                // thread.
                String priorThreadName = Thread.currentThread().getName();
                try {
                    Logging.log(2, "Unregistering GCM...");
                    gcm.unregister();

                    SharedPreferences gcmPrefs = getGcmPreferences(context, userId);
                    int appVersion = getAppVersion(context);
                    Logging.log(2, "Saving GCM registration ID for app version " + appVersion);
                    SharedPreferences.Editor editor = gcmPrefs.edit();
                    // Clears the ID but still records the current version, which makes the next
                    // register call take the "not found" path.
                    editor.putString("registration_id", "");
                    editor.putInt("appVersion", appVersion);
                    editor.commit();

                    Logging.log(2, "GCM unregistered");
                    return true;
                } catch (IOException e) {
                    Logging.log(e);
                } finally {
                    Thread.currentThread().setName(priorThreadName);
                }
                // Reached only after an IOException has been logged, so the task yields false
                // rather than throwing.
                return false;
            }
        };

        executor.execute(task);
    }

    /**
     * The user's UUID is part of the file name, so each user keeps a separate ID and version.
     */
    static SharedPreferences getGcmPreferences(Context context, UUID userId) {
        return context.getSharedPreferences("gcm." + userId, Context.MODE_PRIVATE);
    }

    static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Not caught by any caller in this class. When called from register it fails the call
            // before any task is queued.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * A non-null regIdMaybe is reused as is. With null, GCM is asked for a new ID inside the
     * retried task.
     */
    private static void executeRegistration(Executor excecutor, final Context context, final String senderId, final LayerClientImpl client, final GoogleCloudMessaging gcm, final UUID userId, final String regIdMaybe) {
        BackOff backOff = new DefaultBackOff.Builder()
                .setMaxElapsedMillis(60000)
                .build();

        BackOffTask<Void, Void> task = new BackOffTask<Void, Void>(backOff, null, null) {
            @Override
            protected Void perform(Void input) throws Exception {
                String priorThreadName = Thread.currentThread().getName();
                try {
                    Logging.log("Registering GCM...");
                    String regId = regIdMaybe == null ? gcm.register(senderId) : regIdMaybe;
                    // The client receives the ID before it is persisted.
                    client.setGcmRegistrationId(regId);

                    SharedPreferences gcmPrefs = getGcmPreferences(context, userId);
                    int appVersion = getAppVersion(context);
                    Logging.log(2, "Saving GCM registration ID for app version " + appVersion);
                    SharedPreferences.Editor editor = gcmPrefs.edit();
                    editor.putString("registration_id", regId);
                    editor.putInt("appVersion", appVersion);
                    editor.commit();

                    Logging.log("GCM registered");
                } catch (IOException e) {
                    // The IOException is swallowed here, so this attempt finishes normally with
                    // nothing saved.
                    Logging.log("IO Exception; does this devices or simulator need Google Play Services?", e);
                } finally {
                    Thread.currentThread().setName(priorThreadName);
                }
                return null;
            }
        };

        // Cancel and replace the previous registration task
        BackOffTask previousTask = currentTask.get();
        // The new task is recorded and executed even when cancelling the old one has no effect on
        // work already running.
        if (previousTask != null) previousTask.cancel(true);
        currentTask.set(task);

        excecutor.execute(task);
    }
}
