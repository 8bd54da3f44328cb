/*
 * Downloads attendee changes for one guide and applies them to the local attendee table. execute
 * starts the inner background task unless one is already running, which the static executing flag
 * tracks. Unless forced, the task skips the request when the last sync is recent. Otherwise it
 * streams the JSON response from a temp file and writes attendees in a transaction on the guide
 * session, with the database at guide.getAppDatabasePath() attached. onPostExecute clears the flag
 * and records either the response's server time or just a check in AttendeesState.
 */
package com.sydato.android.network;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.sydato.android.appguidedatabase.AttendeeDao;
import com.sydato.android.appguidedatabase.DaoSession;
import com.sydato.android.model.AttendeeSync;
import com.sydato.android.persistence.AttendeesState;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.Guide;
import com.sydato.android.util.JsonArrayWrapper;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class RefreshAttendees {

    /**
     * Fifteen minutes: 15 * 60 * 1000 = 900000 ms.
     */
    private static final int RATE_LIMIT = 15 * 60 * 1000;

    private final Guide guide;
    private final AttendeesState state;
    private final GuidebookDatabase db;

    private final DaoSession session;
    private final AttendeeDao dao;

    private final String gbst;
    private final Context context;

    public static void queue(Guide guide, Context context, boolean force) {
        AccountApi api = ApiUtil.newApi(context);
        new RefreshAttendees(guide, context).execute(api, force);
    }

    /**
     * The session token and per-guide state are captured here, so one instance always syncs the
     * guide it was built for, using the token current at construction.
     */
    public RefreshAttendees(Guide guide, Context context) {
        this.guide = guide;
        this.db = new GuidebookDatabase(context);
        this.session = db.newGuideSession();
        this.gbst = SessionState.getInstance(context).getData();
        this.dao = session.getAttendeeDao();
        this.state = AttendeesState.getInstance(guide.getGuideId(), context);
        this.context = context.getApplicationContext();
    }

    /**
     * Static, so it is shared by all instances and guides: while any sync runs, further execute
     * calls are dropped, forced ones included. Only onPostExecute clears it.
     */
    public static boolean executing = false;

    public void execute(AccountApi api, boolean force) {
        if (!executing) {
            executing = true;
            new Execute(api, force).queue();
        }
    }

    private class Execute extends Task<Boolean> {

        private final AccountApi api;
        private final boolean force;

        private long start;
        /**
         * Stays -1 unless the response carries server_time; onPostExecute stores it only when it
         * is positive.
         */
        private long since = -1;

        private Execute(AccountApi api, boolean force) {
            this.api = api;
            this.force = force;
        }

        @Override
        protected void onPreExecute() {
            this.start = System.currentTimeMillis();
            super.onPreExecute();
        }

        @Override
        protected Boolean execute() throws Cancelled {
            // state.getSince() serves both as the cursor sent to the server and as the rate-limit
            // reference.
            if (force || !rateLimit()) {
                GetAttendeesRequest request = new GetAttendeesRequest(
                        guide.getGuideId(), gbst, state.getSince(), context);

                ApiResponse<File> result = request.execute(api);

                if (result.successful()) {
                    try {

                        File tmp = result.getResponse();
                        readResponse(new JsonReader(new FileReader(tmp)));
                        FileUtils.deleteQuietly(tmp);

                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }

                    return true;
                }
            }

            return false;
        }

        /**
         * Example: a getSince() 600000 ms ago gives 600000 < 900000, so a non-forced run makes no
         * request and returns false.
         */
        private boolean rateLimit() {
            return System.currentTimeMillis() - state.getSince() < RATE_LIMIT;
        }

        @Override
        protected void onPostExecute() {
            executing = false;
            Boolean result = (Boolean) getResult();
            // A successful response without server_time leaves since at -1, so neither updated nor
            // checked is called.
            if (result != null && result) {
                if (since > 0) {
                    state.updated(since);
                }
            } else {
                state.checked();
            }
        }

        private void readResponse(JsonReader reader) throws IOException {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("data".equals(name)) {
                    // The data array is consumed inside this call, so the reader must be past the
                    // array when it returns for the next nextName to succeed.
                    db.runWithAttachedDb(new InsertAttendeesSqlRunnable(reader), guide.getAppDatabasePath());
                } else if ("server_time".equals(name)) {
                    since = reader.nextLong();
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();
            reader.close();
        }

        private class InsertAttendeesSqlRunnable implements GuidebookDatabase.SqlRunnable<Void> {
            private final JsonReader reader;

            @Override
            public Void run() {
                session.runInTx(new InsertAttendees(reader));
                return null;
            }

            private InsertAttendeesSqlRunnable(JsonReader reader) {
                this.reader = reader;
            }
        }

        private class InsertAttendees implements Runnable {

            private final JsonArrayWrapper<AttendeeSync> wrapper;

            @Override
            public void run() {
                // Elements are decoded from the reader one by one. Attending users are upserted,
                // and the rest are deleted by user id without detaching cached entities.
                for (AttendeeSync sync : wrapper) {
                    if (sync.isAttending()) {
                        dao.insertOrReplace(sync.getAttendee());
                    } else {
                        dao.queryBuilder().where(AttendeeDao.Properties.Id.eq(sync.getUserId()))
                                .buildDelete().executeDeleteWithoutDetachingEntities();
                    }
                }
                wrapper.end();
            }

            private InsertAttendees(JsonReader reader) {
                this.wrapper = new JsonArrayWrapper<>(reader, ApiUtil.GSON, AttendeeSync.class);
            }
        }
    }
}
