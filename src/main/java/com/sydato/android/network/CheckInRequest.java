/*
 * Groups two queued requests for the current user's attendance at a guide: GetAttendance reads it
 * from the server and SetAttendance changes it. Both capture the application context, the session
 * token and an AccountApi at construction. Both make a blocking call in execute() and turn a
 * RetrofitError into an ErrorResponse through ApiUtil.parseError. Their success callbacks record
 * attendance in the CurrentUserAttendingEvents singleton, keyed by guide id, and their error
 * callbacks pass the error to AccountUtil's unauthorized-session handling. Setting attendance also
 * refreshes the guide's attendee list, and checking in also logs an analytics event.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.network.requestqueue.Response;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.LogUtil;

import support_retrofit.RetrofitError;

public class CheckInRequest {
    /**
     * Response body for the attendance query; the flag sits in a nested data object.
     */
    public static class AttendanceResponse extends ServerResponseImpl {
        private Data data;

        /**
         * Reads attending from data, so the response must carry a data object.
         */
        public boolean getAttending() {
            return data.attending;
        }

        public static class Data {
            public boolean attending;
        }
    }

    public static class GetAttendance
            implements Request<AttendanceResponse, ErrorResponse> {

        private static final String TAG = "Get Attendance";

        private final Context context;
        private final int guideId;
        private final String sessionToken;

        private AccountApi api;

        public GetAttendance(Context context, int guideId) {
            // Only the application context is kept, so a queued request does not hold on to the
            // calling activity.
            this.context = context.getApplicationContext();
            this.guideId = guideId;
            sessionToken = SessionState.getInstance(context).getData();
            api = ApiUtil.newApi(this.context);
        }

        @Override
        public Response<AttendanceResponse, ErrorResponse> execute() {
            try {
                AttendanceResponse response =
                        api.getAttendance(String.valueOf(guideId), sessionToken);
                return Response.success(response);
            } catch (RetrofitError e) {
                e.printStackTrace();
                ErrorResponse errorResponse = ApiUtil.parseError(e);
                return Response.error(errorResponse);
            }
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(AttendanceResponse attendanceResponse) {
            // A null response leaves the stored attendance unchanged.
            if (attendanceResponse != null) {
                CurrentUserAttendingEvents.getInstance()
                        .setAttendance(guideId, attendanceResponse.getAttending());
            }
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            LogUtil.e(TAG, errorResponse);
            // Errors are only logged and passed to AccountUtil; no message is shown to the user
            // here.
            AccountUtil.consumeNotAuthorizedError(context, errorResponse, true);
        }
    }

    public static class SetAttendance
            implements Request<ServerResponseImpl, ErrorResponse> {
        private final Context context;
        private final int guideId;
        private final String sessionToken;
        private final boolean attending;

        private AccountApi api;

        public SetAttendance(Context context, int guideId, boolean attending) {
            this.context = context.getApplicationContext();
            this.guideId = guideId;
            sessionToken = SessionState.getInstance(context).getData();
            this.attending = attending;
            api = ApiUtil.newApi(this.context);
        }

        @Override
        public Response<ServerResponseImpl, ErrorResponse> execute() {
            try {
                ServerResponseImpl response =
                        api.setAttendane(String.valueOf(guideId), sessionToken, String.valueOf(attending), "");
                return Response.success(response);
            } catch (RetrofitError e) {
                e.printStackTrace();
                ErrorResponse errorResponse = ApiUtil.parseError(e);
                return Response.error(errorResponse);
            }
        }

        @Override
        public void onPreExecute() {
        }

        /**
         * The stored flag is the value this request sent, not one read from the server response.
         */
        @Override
        public void onSuccess(ServerResponseImpl serverResponse) {
            // mark attending
            CurrentUserAttendingEvents.getInstance().setAttendance(guideId, attending);

            // update attendees
            Guide guide = GuideSet.get().getDownloadedWithId(guideId);
            // The attendee list is refreshed with the same AccountApi, for the guide as found
            // among the downloaded guides.
            new RefreshAttendees(guide, context.getApplicationContext()).execute(api, true);

            // Only checking in is tracked; setting attendance to false sends no analytics event.
            if (attending) {
                trackCheckingIn();
            }
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            AccountUtil.consumeNotAuthorizedError(context, errorResponse, true);
        }

        private void trackCheckingIn() {
            // The "Checkin" event carries the guide id as an Integer property and is attributed to
            // GlobalsUtil.GUIDE_OWNER_ID.
            AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                    .setEvent("Checkin")
                    .addProperty("guide_id", Integer.valueOf(guideId))
                    .build(), GlobalsUtil.GUIDE_OWNER_ID);
        }
    }
}
