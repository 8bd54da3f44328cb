/*
 * Declares the REST endpoints for accounts, profiles, attendance and event connections as a
 * support_retrofit interface. ApiUtil.newApi builds its implementation from a cached RestAdapter
 * whose interceptor adds the shared headers to each call. Each method blocks and returns the
 * converted body, and a failed call surfaces as RetrofitError, which ApiRequest.execute turns into
 * an ErrorResponse. Two styles of authorization coexist: some calls pass the token as the gbst
 * query parameter, others as an Authorization header. Multipart calls send each field as a named
 * TypedString or TypedFile part.
 */
package com.sydato.android.network;

import com.sydato.android.app.activity.edit_settings.RequestBodyAppProfile;
import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;
import com.sydato.android.app.activity.messaging.client.LayerAuthenticationRequest;
import com.sydato.android.model.ConnectionsInSessionResponse;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.model.ProviderAccountObjectResponse;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.model.ScheduleConnectionsResponse;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.model.UserSignInResponse;

import support_retrofit.client.Response;
import support_retrofit.http.Body;
import support_retrofit.http.DELETE;
import support_retrofit.http.GET;
import support_retrofit.http.Header;
import support_retrofit.http.Multipart;
import support_retrofit.http.POST;
import support_retrofit.http.PUT;
import support_retrofit.http.Part;
import support_retrofit.http.Path;
import support_retrofit.http.Query;
import support_retrofit.mime.TypedFile;
import support_retrofit.mime.TypedString;

public interface AccountApi {

    /**
     * Reads the attendance state for one guide, with the token in the gbst query parameter rather
     * than a header.
     */
    @GET("/ua/v1/attendance/{guide_id}/")
    CheckInRequest.AttendanceResponse getAttendance(@Path("guide_id") String guideId,
                                                    @Query(value = "gbst") String delegateToken);

    /**
     * The attendance status travels in the attending query parameter, not in the body.
     */
    @POST("/ua/v1/attendance/{guide_id}/")
    ServerResponseImpl setAttendane(@Path("guide_id") String guideId,
                                    @Query(value = "gbst") String delegateToken,
                                    @Query(value = "attending") String attendanceStatus,
                                    @Body String something);

    /**
     * Takes only the email, sent as a multipart part, and has no token parameter.
     */
    @Multipart
    @POST("/ua/v1/startresetpassword/")
    ServerResponseImpl startResetPassword(@Part("email") TypedString email);

    @POST("/ua/v1/logout/")
    ServerResponseImpl logout(@Query(value = "gbst") String delegateToken,
                              @Body String someJson);

    /**
     * Signs in with a provider name, a bundle and the credentials as multipart text parts. The
     * same three parts identify the account in changeCredentials, linkAccount and createUser.
     */
    @Multipart
    @POST("/ua/v1/login/")
    UserSignInResponse loginIn(@Part("provider") TypedString provider,
                               @Part("bundle") TypedString bundle,
                               @Part("credentials") TypedString credentials);

    /**
     * Sends the current provider, bundle and credentials next to the new email and password as
     * separate parts, with the token in gbst.
     */
    @Multipart
    @POST("/ua/v1/profile/account/gb/")
    ProviderAccountObjectResponse changeCredentials(@Query(value = "gbst") String delegateToken,
                                                    @Part("provider") TypedString provider,
                                                    @Part("bundle") TypedString bundle,
                                                    @Part("credentials") TypedString credentials,
                                                    @Part("email") TypedString newEmail,
                                                    @Part("password") TypedString newPassword);

    @Multipart
    @POST("/ua/v1/profile/account/")
    LinkAccountResponse linkAccount(@Query(value = "gbst") String delegateToken,
                                    @Part("provider") TypedString provider,
                                    @Part("bundle") TypedString bundle,
                                    @Part("credentials") TypedString credentials);

    /**
     * Unlinking is a DELETE with every input in the query string.
     */
    @DELETE("/ua/v1/profile/account/")
    LinkAccountResponse unlinkAccount(@Query(value = "gbst") String delegateToken,
                                      @Query(value = "provider") String provider,
                                      @Query(value = "uuid") String uuid);

    @DELETE("/ua/v1/profile/")
    ServerResponseImpl deleteMyProfile(@Query(value = "gbst") String delegateToken);

    /**
     * Creates the account and returns the same UserSignInResponse type as login. Avatar and cover
     * are uploaded as file parts next to the name, gender and sign-in parts.
     */
    @Multipart
    @POST("/ua/v1/user/")
    UserSignInResponse createUser(@Part("avatar") TypedFile avatar,
                                  @Part("cover") TypedFile cover,
                                  @Part("firstName") TypedString firstName,
                                  @Part("lastName") TypedString lastName,
                                  @Part("gender") TypedString gender,
                                  @Part("provider") TypedString provider,
                                  @Part("bundle") TypedString bundle,
                                  @Part("credentials") TypedString credentials);

    /**
     * Unlike the /ua/v1 calls, this uses PUT on /api/profiles with an Authorization header and
     * snake_case part names. appProfile is sent as a part of type RequestBodyAppProfile.
     */
    @PUT("/api/profiles/{user_id}/")
    @Multipart
    SaveProfileResponse saveProfile(@Path("user_id") String userId,
                                    @Header("Authorization") String authorization,
                                    @Part("avatar") TypedFile avatar,
                                    @Part("first_name") TypedString firstName,
                                    @Part("last_name") TypedString lastName,
                                    @Part("phone_number") TypedString phoneNumber,
                                    @Part("gender") TypedString gender,
                                    @Part("app_profile") RequestBodyAppProfile appProfile);

    /**
     * Returns the raw Response, so the caller parses the body itself. since is a long timestamp,
     * and guideId is an int here.
     */
    @GET("/ua/v1/guide/{guide_id}/attendees/")
    Response getAttendees(@Path("guide_id") int guideId,
                          @Query("gbst") String apiToken,
                          @Query("since") long timestamp);

    /**
     * A v2 call authorised by header, with eventId filling the path.
     */
    @GET("/ua/v2/event-connections/{event_id}/")
    ConnectionsInSessionResponse getConnectionsInSession(
            @Path("event_id") String eventId,
            @Header("Authorization") String authorization
    );

    @POST("/ua/v1/layer-auth/")
    LayerAuthenticationRequest.LayerAuthResponse getLayerAuthToken(@Header("Authorization") String authorization,
                                                                          @Body LayerAuthenticationRequest.LayerAuthRequestBody authRequest);

    /**
     * format=json and limit=0 are fixed in the path, and the guide query parameter is appended
     * after them.
     */
    @GET("/ua/v2/schedule_connections/?format=json&limit=0")
    ScheduleConnectionsResponse getScheduleConnections(@Query("guide") String eventKey,
                                                                @Header("Authorization") String authorization);

    /**
     * The only call with neither a token nor an Authorization argument. The interceptor's shared
     * headers are still added.
     */
    @GET("/ua/v2/limited_event/{event_id}/?format=json")
    EventLimitedSync getEventStatus(@Path("event_id") String eventId);

}
