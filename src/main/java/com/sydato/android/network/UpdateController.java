/*
 * Runs a content update for one guide. The server's manifest JSON is posted to the begin-update
 * handler, which either warns that the app is too old or starts a thread that compares that
 * manifest with the installed one. New or changed files are downloaded by a five-thread pool into
 * a temporary directory, and each file gets at most one retry through a second pool. When the
 * counted downloads finish, the files are copied into the guide bundle, files left out of the new
 * manifest are deleted, and caches are cleared. Static state is shared by all instances: which
 * guides are updating, per-guide progress, the foreground activity, and the UI handler that
 * receives progress, error and completion messages as Bundle keys.
 */
package com.sydato.android.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.controller.Build;
import com.sydato.android.messaging.GuideCorruptedUpdateFinished;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.persistence.BundlePersistence;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for the updates at the guide level.
 * It will update the files needed for the guide.
 */
public class UpdateController {

    /**
     * Product ids of guides with an update in progress. The constructor locks on this list to test
     * and add an id. The no-update, failure, app-too-old and completion paths remove the id again.
     */
    private static ArrayList<String> guidesUpdating = new ArrayList<>();
    /**
     * Per-guide progress as (max, done) pairs. The first constructor creates it, startUpdates and
     * the download runnables fill it, and setUpdateProgressBar reads it.
     */
    private static HashMap<String,Pair<Integer, Integer>> progressMap;
    /**
     * Activity last passed to setUpdateProgressBar; null means no screen is registered.
     * showCompletedMessage polls this field before reporting completion.
     */
    private static Activity currentActivity = null;
    private static Handler updateGuideHandler = null;
    /**
     * Set from outside through setNeedUpdateCorrupted. If it is true when an update completes, it
     * is reset and a GuideCorruptedUpdateFinished event is posted.
     */
    private static boolean needUpdateCorrupted = false;

    /**
     * How many finished downloads the install step waits for: the queued files minus
     * manifest.json, which is never downloaded. Example: a queue of [a.png, guide.db,
     * manifest.json] gives 2.
     */
    int numFilesAttemptedToUpdate = 0;
    private boolean requestedUpdate;
    private Context appContext;
    private String guideProdId;
    private File tempDirectory;

    private ArrayList<String> filesToUpdate = new ArrayList<>();
    private ArrayList<String> filesUpdated = new ArrayList<>();
    /**
     * Files of the installed manifest, keyed by name with their version. The diff removes each
     * entry the new manifest also lists, so the entries still here after the update are deleted
     * from the bundle.
     */
    private HashMap<String,Double> deleteFiles = new HashMap<>();
    /**
     * Files to download, with their version from the new manifest. The version is sent as the
     * version query parameter, and an empty map means there is nothing to update.
     */
    private HashMap<String,Double> requestFiles = new HashMap<>();
    ExecutorService fileThreadPool;
    ExecutorService fileRedownloadThreadPool;
    private boolean needThemeRefresh = false;
    private Thread startUpdatesThread = null;
    private BeginUpdateHandler mBeginUpdateHandler;
    /**
     * Shared count of download runnables that reached the end of run. The begin handler resets it
     * before starting the list thread.
     */
    AtomicInteger finishedThreads = new AtomicInteger(0);
    private final GuideBundle guideBundle;

    /**
     * Claims prodID in guidesUpdating. If the id is already there the constructor returns early
     * and leaves every other field unset, including the begin handler, so getBeginUpdateHandler
     * then returns null.
     */
    public UpdateController(String prodID, Context context, boolean requestedUpdate){
        guideBundle = GuideBundleFactory.get(prodID, context);

        // this must be set synchronously because multiple handlers can be created for a guide
        synchronized (guidesUpdating) {
            if (guidesUpdating.contains(prodID)) {
                Log.d("Guidebook", "--------The current guide is updating " + prodID + " so we are going to cancel and try to let it finish.");
                return;
            } else {
                guidesUpdating.add(prodID);
            }
        }

        // Created lazily and outside the lock. Any controller that gets past the duplicate check
        // sees a non-null map.
        if(progressMap == null){
            progressMap = new HashMap<String,Pair<Integer,Integer>>();
        }
        this.requestedUpdate = requestedUpdate;
        guideProdId = prodID;
        appContext = context;
        mBeginUpdateHandler = new BeginUpdateHandler();
    }

    /**
     * Receives the manifest response under the "Stream" key. A "finished" value of -1 is ignored.
     * Any other value goes ahead, including a missing key, which getInt reads as 0.
     */
    public class BeginUpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg){
            String responseString = msg.getData().getString("Stream");
            if(msg.getData().getInt("finished") != -1){
                // A manifest that requires a newer app releases the guide and shows a toast
                // instead of updating.
                if (needsAppUpdate(responseString)) {
                    guidesUpdating.remove(guideProdId);
                    Toast.makeText(appContext, Build.getStringUpdateNeeded(appContext), Toast.LENGTH_LONG).show();
                } else {
                    Runnable getUpdateFileList = new GetUpdateFileListRunnable(responseString);
                    // The worker thread is built from the runnable of the first message this
                    // controller handles. Later messages only start that same thread when it is
                    // not alive.
                    if(startUpdatesThread == null){
                        startUpdatesThread = new Thread(getUpdateFileList);
                    }

                    finishedThreads = new AtomicInteger(0);

                    if(!startUpdatesThread.isAlive()) {
                        startUpdatesThread.start();
                    }
                }
            }
        }

        /**
         * Compares the manifest's minAppVersion-android with the app's gb_version resource. optInt
         * yields 0 when the key is absent, so such a manifest never forces an app update. Example:
         * a minimum of 120 against a gb_version of 118 returns true. Unparsable JSON returns
         * false.
         */
        private boolean needsAppUpdate(String responseString) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                int minAppVersion = jsonObject.optInt("minAppVersion-android");

                int gbVersion = appContext.getResources().getInteger(R.integer.gb_version);
                if(gbVersion < minAppVersion)
                    return true;
            } catch (JSONException e) {
                // an unparsable response is treated as not needing an app update
            }

            return false;
        }


    }
    /**
     * Sets the handler that receives the update progress messages.
     * @param hand The handler to receive the messages.
     */
    public static void setUpdateGuideHandler(UpdateHandler hand){
        // Stored statically, so every controller's progress, error and completion messages go to
        // this one handler.
        updateGuideHandler = hand;
    }

    /**
     * Runs off the UI thread. It parses the new manifest and loads the installed one, then either
     * reuses the temporary directory of an unfinished update or seeds a new one with the new
     * manifest, and finally builds the download and delete lists. A JSON or IO failure releases
     * the guide so a later update can start.
     */
    private class GetUpdateFileListRunnable implements Runnable{
        String newJson;
        private JSONObject oldManifest;
        private JSONObject newManifest;

        public GetUpdateFileListRunnable(String json){
            newJson = json;
        }

        @Override
        public void run(){
            try {
                newManifest = new JSONObject(newJson);
                oldManifest = loadOldManifest();
                // get throws JSONException when either version key is missing, which ends the
                // update through the catch below.
                Integer newBundleVersion = (Integer) newManifest.get("bundleVersion");
                Integer newGuideVersion = (Integer) newManifest.get("guideVersion");

                tempDirectory = GuideBundle.getTemporaryGuideBundleDirectory(guideProdId, appContext);
                // An existing temporary directory is left over from an update of this guide that
                // did not finish.
                if(tempDirectory.exists()){
                    loadManifestFromPreviousUpdate(newBundleVersion, newGuideVersion);
                } else {
                    // The new manifest text is saved into the new directory, so a later run can
                    // compare versions against it.
                    tempDirectory.mkdir();
                    File tmpFile = new File(tempDirectory.toString()+ File.separator + "manifest.json");
                    FileWriter fileWriter = new FileWriter(tmpFile);
                    fileWriter.append(newJson);
                    fileWriter.flush();
                    fileWriter.close();
                }
                getListOfFilesToUpdate();
            } catch (JSONException e) {
                e.printStackTrace();
                guidesUpdating.remove(guideProdId);
            } catch (IOException e) {
                e.printStackTrace();
                guidesUpdating.remove(guideProdId);
            }
        }

        /**
         * Reads the installed manifest.json into a string. A missing or unreadable file gives an
         * empty string, which is replaced by an empty files object, so the diff treats every file
         * in the new manifest as new.
         */
        private JSONObject loadOldManifest() throws JSONException {
            File myManifestFile = guideBundle.getFile("manifest.json");
            FileInputStream is = null;
            Reader in = null;
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                is = new FileInputStream(myManifestFile);
               in = new BufferedReader(new InputStreamReader(is));
                int n;
                while ((n = in.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Log.e("Guidebook", "error reading manifest");
            } finally {
                try {
                    is.close();
                    in.close();
                    writer.close();
                } catch (IOException e) {
                    Log.e("Guidebook", "error close input stream");
                } catch (NullPointerException e) {
                    Log.e("Guidebook","FileInputStream was not created");
                }
            }

            String jsonString = writer.toString();
            if (TextUtils.isEmpty(jsonString)) {
                jsonString = "{\"files\": {}}";
            }

            return new JSONObject(jsonString);
        }

        /**
         * Loads the manifest saved by an earlier unfinished update. If its bundle and guide
         * versions both equal the new ones, it replaces the newly fetched manifest for this run.
         */
        private void loadManifestFromPreviousUpdate(int newBundleVersion, int newGuideVersion) throws JSONException{
            File myManifestFile;
            myManifestFile = new File(tempDirectory.toString()+ File.separator + "manifest.json");
            if(myManifestFile.exists() ) {

                Writer stringWriter = new StringWriter();
                char[] charBuffer = new char[1024];
                FileInputStream is = null;
                Reader inputRead = null;
                try {
                    is = new FileInputStream(myManifestFile);
                    inputRead = new BufferedReader(new InputStreamReader(is));
                    int n;
                    while ((n = inputRead.read(charBuffer)) != -1) {
                        stringWriter.write(charBuffer, 0, n);
                    }
                } catch (IOException e) {
                    Log.e("Guidebook", "error reading manifest");
                } finally {
                    try {
                        is.close();
                        stringWriter.close();
                        inputRead.close();
                    } catch (IOException e) {
                        Log.e("Guidebook", "error close input stream");
                    } catch (NullPointerException e) {
                        Log.e("Guidebook", "is was not created");
                    }
                }
                String oldNewManifest = stringWriter.toString();
                JSONObject oldInternalManifest = new JSONObject(oldNewManifest);
                // Each == compares an int parameter with an unboxed Integer, so it is a numeric
                // test. Example: new versions 5 and 12 against saved versions 5 and 12 selects the
                // saved manifest.
                if(newBundleVersion == (Integer)oldInternalManifest.get("bundleVersion") && newGuideVersion == (Integer)oldInternalManifest.get("guideVersion")){
                    newManifest = oldInternalManifest;    //it found tempDir, so we will use the manifest file from tempDir
            }
            }
        }

        /**
         * Builds both lists. A file the old manifest lacks is queued. A file in both manifests is
         * queued only when its version differs, and it is dropped from deleteFiles either way.
         * Example: old {a:1, b:2} and new {a:1, c:3} queue c and leave b to be deleted.
         */
        private void getListOfFilesToUpdate() throws JSONException {
            JSONObject oldFiles = null;
            Iterator oldFileIterator = null;
            try {
                oldFiles = oldManifest.getJSONObject("files");
                oldFileIterator = oldFiles.keys();
            } catch (JSONException e){

            }

            if(oldFileIterator != null && oldFileIterator.hasNext()) {
                String key;
                do {
                    key = (String) oldFileIterator.next();
                    deleteFiles.put(key, oldFiles.getDouble(key));
                } while (oldFileIterator.hasNext());
            }
            // The iterator is null only when the installed manifest has no readable files object.
            // In that case every file in the bundle is marked for deletion with version 0.0, so
            // any file the new manifest lists is compared against 0.0.
            if(oldFileIterator == null){
                File[] filesToDelete = guideBundle.getFiles();

                if(filesToDelete.length != 0) {
                    for (File unneededFile : filesToDelete) {
                        deleteFiles.put(unneededFile.getName(), 0.0);
                    }
                }
            }

            JSONObject newFiles = newManifest.getJSONObject("files");
            Iterator newFileIterator = newFiles.keys();
            String key;
            do{
                key = (String)newFileIterator.next();
                // Names that would resolve outside the temporary directory, such as ones
                // containing "..", are skipped. They are not queued and stay in deleteFiles, where
                // deleteFiles applies its own guard.
                if (!isWithinDirectory(tempDirectory, new File(tempDirectory, key))) {
                    Log.e("Guidebook", "Skipping manifest entry outside guide directory: " + key);
                    continue;
                }
                File temp = new File(tempDirectory.toString()+ File.separator +"key");
                boolean tempExists = temp.exists();
                if(!deleteFiles.containsKey(key) && !tempExists){
                    filesToUpdate.add(key);
                    requestFiles.put(key,newFiles.getDouble(key));
                } else if(deleteFiles.containsKey(key)) {
                    Double oldTime = deleteFiles.get(key);
                    Double newTime = newFiles.getDouble(key);
                    // Double.equals compares values, so 3.0 against 3.0 counts as unchanged.
                    if(!oldTime.equals(newTime) && !tempExists){
                        filesToUpdate.add(key);
                        requestFiles.put(key,newFiles.getDouble(key));
                    }
                    deleteFiles.remove(key);
                }
            } while(newFileIterator.hasNext());
            // Either starts the downloads or releases the guide. The no-updates message is sent
            // only when the user asked for this update.
            if(requestFiles.size() != 0) {
                startUpdates();
            } else if(requestedUpdate) {
                noUpdatesAvailable();
                guidesUpdating.remove(guideProdId);
            } else {
                guidesUpdating.remove(guideProdId);
            }
        }
    };

    /**
     * Records progress as (requested count, 0) and notifies the current screen. It then submits
     * one UpdateRunnable per queued file, except manifest.json, to a five-thread pool; the second
     * pool is kept for retries. Queueing the theme file sets needThemeRefresh.
     */
    private void startUpdates(){
        progressMap.put(guideProdId, new Pair<Integer, Integer>(requestFiles.size(), 0));
        setUpdateProgressBar(currentActivity, guideProdId);
        numFilesAttemptedToUpdate = filesToUpdate.size();
        // manifest.json is queued like other changed files but is never downloaded, so it is
        // removed from the count the install step waits for.
        if (filesToUpdate.contains("manifest.json")) {
            numFilesAttemptedToUpdate--;
        }

        fileThreadPool = Executors.newFixedThreadPool(5);
        fileRedownloadThreadPool = Executors.newFixedThreadPool(5);

        for(String file: filesToUpdate){
            if(!file.equalsIgnoreCase("manifest.json")){
                if (file.equalsIgnoreCase(appContext.getString(R.string.themeFile))) {
                    needThemeRefresh = true;
                }
                fileThreadPool.submit(new UpdateRunnable(file));
            }
        }
    }

    /**
     * This class will be in charge of downloading the files from the server and then it will
     * also update the handler.
     */
    private class UpdateRunnable implements Runnable {
        private String requestFile;
        private boolean isRedownload = false;
        /**
         * bsRead holds the length of the latest read and ends at -1. totalRead accumulates the
         * bytes written. run resets both.
         */
        private int bsRead, totalRead;
        /**
         * Counts readBuffer calls on this runnable. Any value above zero makes readBuffer open a
         * new connection with a Range header.
         */
        private int tries;

        UpdateRunnable(String fileName ){
            requestFile = fileName;
        }

        UpdateRunnable(String fileName, boolean isRedownload ){
            requestFile = fileName;
            this.isRedownload = isRedownload;
        }

        /**
         * Downloads one file from host/service/prodId/name with a version=N query into the
         * temporary directory, then updates progress. A failure schedules one retry. The runnable
         * whose increment of finishedThreads reaches the expected count installs: it copies into
         * the bundle, deletes stale files, posts the corrupted-update event if flagged, clears
         * caches and reports completion.
         */
        public void run() {
            bsRead = totalRead = 0;
            byte[] buffer = new byte[8192];

            String file;
            try {
                // UTF-8 is a charset every Java platform must support, so the RuntimeException
                // branch is not expected to run.
                file = URLEncoder.encode(requestFile, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            String uriString = String.format("%s/service/%s/%s", Settings.getStaticHost(appContext), guideProdId, file);

            try{
                Uri uri = Uri.parse(uriString);
                // Manifest versions are doubles, and longValue drops any fraction. Example: 1415.0
                // is sent as version=1415.
                String params = String.format("version=%d", requestFiles.get(requestFile).longValue());
                // The multi-argument URI constructor quotes characters that are illegal in the
                // path or query before the URI is turned into a URL.
                URI uriJava = new URI(uri.getScheme(), null , uri.getHost() , uri.getPort() , uri.getPath(), params, null);
                URL url = uriJava.toURL();
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                ServiceRequest sr = new ServiceRequest(appContext);
                urlConn = sr.setHeaders(urlConn);

                if(tempDirectory == null){
                    tempDirectory = GuideBundle.getTemporaryGuideBundleDirectory(guideProdId, appContext);
                }

                // File.delete removes only an empty directory, so a directory that already holds
                // downloaded files is kept. mkdir then runs only when the directory is absent.
                if (tempDirectory.exists()){
                    tempDirectory.delete();
                }

                if (!tempDirectory.exists()) {
                    tempDirectory.mkdir();
                }
                File tmpFile = new File(tempDirectory.toString()+ File.separator + requestFile);
                FileOutputStream fos;
                fos = new FileOutputStream(tmpFile);
                readBuffer(buffer, urlConn, fos);

                filesUpdated.add(requestFile);
                // progressMap is locked while its pair is replaced and the screen notified, so
                // pool threads report one at a time.
                synchronized (progressMap) {
                    progressMap.put(guideProdId, new Pair<>(filesToUpdate.size(), filesUpdated.size()+1));
                    setUpdateProgressBar(currentActivity, guideProdId);
                }

            } catch (MalformedURLException e) {
                Log.e("Guidebook", "Malformed DL URL");
                // These failures schedule a retry and still fall through to the finished count
                // below.
                attemptRedownload(requestFile);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Guidebook" ,"Package name not found!");
                attemptRedownload(requestFile);
            } catch (IOException e) {
                Log.e("Guidebook", "-- No connection available?!");
                attemptRedownload(requestFile);
                // Returning skips the finished count, so an IO failure is counted only if the
                // retry runnable completes.
                return;
            } catch (InterruptedException e) {
                Log.d("Guidebook","Interrupted!");
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }

            // addAndGet is atomic, so each finisher sees a distinct count. Example: with three
            // expected files, the runnable that brings the count to 3 runs the install.
            if(finishedThreads.addAndGet(1) >= numFilesAttemptedToUpdate){
                tempDirectory = GuideBundle.getTemporaryGuideBundleDirectory(guideProdId, appContext);
                // The root path is joined directly to file names below, so it is expected to end
                // with a separator.
                String pathString = guideBundle.getRootPath();
                copyFilesAndDeleteFromTemp(pathString);
                deleteFiles(pathString);
                Log.d("Guidebook", "Attempting to delete the temporary directory");
                tempDirectory.delete();
                if(needUpdateCorrupted){
                    setNeedUpdateCorrupted(false);
                    new GuideCorruptedUpdateFinished(guideProdId).post();
                }
                showCompletedMessage();
                updateThemeColorsIfNeeded();
            }
        }

        private void updateThemeColorsIfNeeded() {
            if (needThemeRefresh) {
            }
        }

        /**
         * On a first failure, this pool thread sleeps eight seconds and then queues a retry on the
         * second pool. If the retry also fails, both pools are stopped, the error message and a
         * toast are shown, and the guide is released.
         */
        private void attemptRedownload(String fileName) {
            if(!isRedownload) {
                try {
                    Thread.sleep(8000);
                    fileRedownloadThreadPool.submit(new UpdateRunnable(fileName, true));
                } catch (Exception e) {
                    Log.d("Guidebook", "There was an error sleeping...." + e);
                }
            } else {
                fileThreadPool.shutdownNow();
                fileRedownloadThreadPool.shutdownNow();
                showErrorMessage();
                tempDirectory.delete();
                Toast.makeText(appContext, "Failed to complete update, please try again later.", Toast.LENGTH_SHORT).show();
                guidesUpdating.remove(guideProdId);
            }
        }

        /**
         * Copies each downloaded file over the bundle's copy and holds guide.db back until the
         * others are in place. It then reopens the database on the new file, deletes the temporary
         * directory and refreshes the progress display. A failed file is logged and the loop
         * continues.
         */
        private void copyFilesAndDeleteFromTemp(String path) {
            File[] files = tempDirectory.listFiles();
            File db = null;
            for (File file : files) {
                if(file.getName().equalsIgnoreCase("guide.db")) {
                    db = file;
                } else {
                    try{
                        File oldFile = new File(path + file.getName());
                        boolean deleted = false;
                        if(oldFile.exists()) {
                            deleted = oldFile.delete();
                        }
                        // deleted also stays false when no old file existed, so this log line also
                        // appears for files that are new to the bundle.
                        if(!deleted) {
                            Log.e("Guidebook", "File not deleted: " + oldFile);
                        }
                        InputStream is = new FileInputStream(file);
                        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(path + file.getName()));
                        // copyLarge streams in chunks, so a large file is never held in memory
                        // whole.
                        IOUtils.copyLarge(is, os);
                        is.close();
                        os.close();

                    } catch (FileNotFoundException e) {
                        Log.e("Guidebook", "file does not exist: " + file);
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.e("Guidebook", "IOException copying file: " + file);
                        e.printStackTrace();
                    } catch (Exception e) {
                        Log.e("Guidebook", "Catch all exception : ");
                        e.printStackTrace();
                    }
                }
            }
            if(db != null) {
                try {
                    File oldFile = new File(path + db.getName());
                    oldFile.delete();
                    InputStream is = new FileInputStream(db);
                    BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(path + db.getName()));
                    IOUtils.copy(is, os);
                    is.close();
                    os.close();

                    // Reopening on the bundle path points the database handle at the file just
                    // copied.
                    GuideDatabase.reopenDatabase(oldFile.getAbsolutePath(), appContext);

                } catch (FileNotFoundException e) {
                    Log.e("Guidebook", "file does not exist: " + db);
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.e("Guidebook", "IOException copying file: " + db);
                    e.printStackTrace();
                }
            }
            // Removes the temporary directory together with its contents.
            Util.deleteDirectory(tempDirectory);
            UpdateController.setUpdateProgressBar(currentActivity, guideProdId);
        }

        /**
         * Deletes the files the new manifest no longer lists. manifest.json is always kept, and
         * names that resolve outside the bundle root are refused.
         */
        private void deleteFiles(String path) {
            for (String file : deleteFiles.keySet()){
                if(!file.equalsIgnoreCase("manifest.json")) {
                    File deleteFile = new File(path + file);
                    if (isWithinDirectory(new File(path), deleteFile)) {
                        deleteFile.delete();
                    } else {
                        Log.e("Guidebook", "Not deleting file outside guide directory: " + file);
                    }
                }
            }
        }

        /**
         * Releases the guide and sends an error message. A removeMessage follows five seconds
         * later, so the notice on screen clears itself.
         */
        private void showErrorMessage() {
            guidesUpdating.remove(guideProdId);
            Message m = new Message();
            Bundle b = new Bundle();
            b.putInt("error",1);
            m.setData(b);
            if(UpdateController.updateGuideHandler != null){
                UpdateController.updateGuideHandler.sendMessage(m);
            }

            //Now having the message be there for a while and then disappear.
            Message m1 = new Message();
            Bundle b1 = new Bundle();
            m1.setData(b1);
            b1.putInt("removeMessage",1);
            if(UpdateController.updateGuideHandler != null){
                UpdateController.updateGuideHandler.sendMessageDelayed(m1, 5000);     //5 sec
            }
        }

        /**
         * Releases the guide and clears the Picasso memory cache, the manifest cache and
         * guide-scoped persistence. It then waits for a registered activity: up to 11 sleeps of
         * 500 ms, about 5.5 seconds. With no activity by then, nothing is sent.
         */
        private void showCompletedMessage() {
            guidesUpdating.remove(guideProdId);

            // clear caches so model objects with old data don't stick around
            Picasso picasso = Picasso.with(appContext);
            PicassoUtils.clearMemoryCache(picasso);
            BundlePersistence.clearManifestCache(guideProdId);
            Persistence.clearGuideScope(guideProdId);

            Message m = new Message();
            Bundle b = new Bundle();
            b.putInt("finished",1);
            m.setData(b);
            int count = 0;
            while(currentActivity == null && count <= 10) {
                try {
                    Thread.sleep(500);
                    count ++;
                } catch (InterruptedException e) {
                    Log.e("Guidebook", "thread sleep interupted after download complete!");
                }
            }
            if(currentActivity != null) {
                int version = currentActivity.getResources().getInteger(R.integer.gb_version);
                // The summary is read after the caches above were cleared, so it is loaded again
                // rather than taken from cache.
                GuideSummary newGuideSummary = GuideSet.get().get(guideProdId).getSummary();
                // When the updated guide needs a newer app, an intent is started for the app's own
                // package; otherwise the finished message is sent and cleared after two seconds.
                if(newGuideSummary.minAppVersion > version){
                    Uri uri = Uri.parse("http://vendor.example/guide/");
                    Intent i = new Intent();
                    i.setData(uri);
                    i.setPackage("com.sydato.android");
                    currentActivity.startActivity(i);
                } else {
                    if(updateGuideHandler != null) {
                        updateGuideHandler.sendMessage(m);
                    }
                    Message m1 = new Message();
                    Bundle b1 = new Bundle();
                    m1.setData(b1);
                    b1.putInt("removeMessage",1);
                    if(updateGuideHandler != null) {
                        updateGuideHandler.sendMessageDelayed(m1, 2000);     //2 sec
                    }
                }
            }
        }

        /**
         * Copies the response into fos through the 8 KB buffer. On a later call for the same
         * runnable it opens a new connection that asks for bytes from bsRead onward, after a
         * one-second pause. The input stream and connection are closed in finally, even when
         * reading fails.
         */
        private void readBuffer(byte[] buffer, HttpURLConnection urlConn, FileOutputStream fos) throws InterruptedException, IOException {

            if (tries > 0) {
                String url = urlConn.getURL().toString();
                URL fixUrl = new URL(url);
                urlConn = (HttpURLConnection) fixUrl.openConnection();
                urlConn.setRequestProperty("Range", "bytes="+bsRead  + "-");

                Thread.sleep(1000);
                urlConn.setUseCaches(false);
            }

            tries ++;

            InputStream is = urlConn.getInputStream();

            try {
                while ((bsRead = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, bsRead);
                    totalRead += bsRead;
                }
                fos.flush();
            } finally {
                is.close();
                urlConn.disconnect();
            }
        }
    }

    /**
     * Reads the shared list without taking its lock.
     */
    public static boolean isGuideUpdating(String productIdentifier) {
        return guidesUpdating.contains(productIdentifier);
    }
    /**
     * Sends noUpdates only when an activity is registered and a handler is set.
     */
    public static void noUpdatesAvailable(){
        if(currentActivity != null){
            Message m = new Message();
            Bundle b = new Bundle();
            b.putInt("noUpdates",0);
            m.setData(b);
            if(UpdateController.updateGuideHandler != null) {
                UpdateController.updateGuideHandler.sendMessage(m);
            }
        }
    }

    /**
     * Registers the foreground activity; a null activity clears the registration and sends
     * nothing. For the given guide it sends either an updating message with max and progress, or
     * removeMessage when the guide is not updating or has no progress yet. The update code passes
     * currentActivity back in, which re-sends the latest pair.
     */
    public static void setUpdateProgressBar(Activity mActivity, String prodID){
        Pair<Integer, Integer> progress = null;
        if(mActivity == null) {
            currentActivity = null;
        } else {
            if(progressMap != null) {
                progress = progressMap.get(prodID);
            }
            // Example: a stored pair (4, 1) sends max 4 and progress 1.
            if(guidesUpdating.contains(prodID) && (progress != null)){
                currentActivity = mActivity;
                Message m = new Message();
                Bundle b = new Bundle();
                b.putString("updating","true");
                b.putInt("max", progress.first);
                b.putInt("progress",progress.second);
                m.setData(b);
                if(updateGuideHandler != null) {
                    updateGuideHandler.sendMessage(m);
                }
            } else {
                currentActivity = mActivity;
                Message m = new Message();
                Bundle b = new Bundle();
                m.setData(b);
                b.putInt("removeMessage",1);
                if(updateGuideHandler != null) {
                    updateGuideHandler.sendMessage(m);
                }
            }
        }
    }

    /**
     * Null when the constructor returned early because the guide was already updating.
     */
    public Handler getBeginUpdateHandler() {
        return mBeginUpdateHandler;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setNeedUpdateCorrupted(boolean update) {
        needUpdateCorrupted = update;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending a separator
     * stops a sibling such as /data/guide2 from matching a base of /data/guide. The base itself
     * does not count as inside, and an IOException is treated as outside.
     */
    private static boolean isWithinDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
