/*
 * Defines the string constants used as analytics event names, property keys and property values,
 * plus static helpers that pass events and persistent properties to the tracker returned by
 * AnalyticsTrackerFactory. Every send or enqueue first runs shouldTrackEvent. That check works out
 * which guide an event belongs to, from guide_id and falling back to origin_guide_id, and drops
 * events for a downloaded guide whose summary disallows logging. The organizationId overloads tag
 * the event and then delegate to the plain versions. Dequeue, queue lookups and
 * persistent-property calls go straight to the tracker with no filtering.
 */
package com.sydato.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.controller.analytics.AnalyticsTracker;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.network.ApiUtils;

/**
 * All members are static and no tracker reference is kept here. Each helper fetches the tracker
 * from the factory again on every call.
 */
public class AnalyticsTrackerUtil {

    // ----- Event Names -----

    public static final String EVENT_NAME_GUIDEBOOK_ONBOARD_FLOW_ENTRANCE = "GuidebookOnboardFlowEntrance";
    public static final String EVENT_NAME_GUIDEBOOK_ONBOARD_FLOW_EXIT = "GuidebookOnboardFlowExit";

    public static final String EVENT_NAME_SPONSOR_BANNER_AD_PRESENTED  = "BannerPresented";
    public static final String EVENT_NAME_SPONSOR_BANNER_AD_TAPPED     = "BannerTapped";

    /**
     * shouldTrackEvent compares event names against these three constants and tracks such events
     * without the per-guide logging check, because the guide is not downloaded yet. Renaming one
     * of them changes which events are filtered.
     */
    public static final String EVENT_NAME_GUIDE_DOWNLOAD_DETAIL_VIEW   = "GuideDownloadDetailView";
    public static final String EVENT_NAME_GUIDE_DOWNLOAD_VIEW_CANCEL   = "GuideDownloadViewCancel";
    public static final String EVENT_NAME_GUIDE_DOWNLOAD               = "GuideDownload";

    public static final String EVENT_NAME_EVENT_PAGE_VIEW              = "EventView";
    public static final String EVENT_NAME_POI_PAGE_VIEW                = "POIView";


    public static final String EVENT_NAME_APP_SESSION                  = "AppSession";
    public static final String EVENT_NAME_GUIDE_SESSION                = "GuideSession";

    public static final String EVENT_NAME_GUIDE_MENUITEM_LAUNCH        = "GuideMenuItemLaunch";

    public static final String EVENT_NAME_AUDIO_DOWNLOAD               = "AudioDownload";
    public static final String EVENT_NAME_AUDIO_PAUSED                 = "AudioPaused";
    public static final String EVENT_NAME_AUDIO_PLAYED                 = "AudioPlayed";

    public static final String EVENT_NAME_SOCIAL_SHARE                 = "SocialShare";

    public static final String EVENT_NAME_PHOTO_VIEW                   = "PhotoView";
    public static final String EVENT_NAME_PHOTO_UPLOAD                 = "PhotoUpload";

    public static final String EVENT_NAME_TODO_CREATED                 = "TodoCreated";
    public static final String EVENT_NAME_NOTE_TAKEN                   = "NoteTaken";

    public static final String EVENT_NAME_NPS_RESPONSE                 = "NPSResponse";
    public static final String EVENT_NAME_NPS_SKIP                     = "NPSSkip";

    public static final String EVENT_NAME_ONBOARD_SCREEN_VIEWED        = "OnboardScreenViewed";

    public static final String EVENT_NAME_GUIDE_USER_SIGNUP                  = "GuideUserSignup";
    public static final String EVENT_NAME_GUIDE_USER_LOGIN                   = "GuideUserLogin";

    public static final String EVENT_NAME_SCHEDULE_ADD                 = "ScheduleAdd";
    public static final String EVENT_NAME_CHECKIN                      = "Checkin";

    public static final String EVENT_NAME_PREVIEW_GUIDE_DOWNLOAD        = "PreviewGuideDownload";

    public static final String EVENT_NAME_TOUR_STARTED                 = "TourStarted";
    public static final String EVENT_NAME_TOUR_STOP_REACHED            = "TourStopReached";
    public static final String EVENT_NAME_TOUR_STOP_DECLARATION        = "TourStopDeclaration";
    public static final String EVENT_NAME_TOUR_ENDED                   = "TourEnded";

    public static final String EVENT_NAME_THIRD_PARTY_ACCOUNT_LINKED   = "ThirdPartyAccountLinked";

    public static final String EVENT_NAME_CONNECTION_INITIATED         = "ConnectionInitiated";
    public static final String EVENT_NAME_CONNECTION_RECIPROCATED      = "ConnectionReciprocated";
    public static final String EVENT_NAME_CONVERSATION_STARTED         = "ConversationStarted";
    public static final String EVENT_NAME_CHAT_SENT                    = "ChatSent";

    /**
     * This is a property key, not an event name, even though it sits with the event names.
     */
    public static final String EVENT_PROPERTY_DOWNLOAD_DID_COMPLETE    = "did_complete";


    // ----- Property Names -----

    public static final String PROPERTY_APP_ID                         = "app_id";
    public static final String PROPERTY_PLATFORM_ID                    = "platform_id";

    /**
     * Written by setDeviceIdProperty through the register-once path, so an id already registered
     * is kept.
     */
    public static final String PROPERTY_DEVICE_ID                      = "device_id";

    public static final String PROPERTY_GUIDE_USER_ID                  = "guide_user_id";
    public static final String PROPERTY_GUIDE_USER_GENDER              = "guide_user_gender";

    /**
     * shouldTrackEvent reads guide_id and origin_guide_id back as decimal integer strings. An
     * empty or non-positive guide_id makes it fall back to origin_guide_id.
     */
    public static final String EVENT_PROPERTY_GUIDE_ID                 = "guide_id";
    public static final String EVENT_PROPERTY_EVENT_ID                 = "event_id";
    public static final String EVENT_PROPERTY_SPEAKER                  = "speaker";
    public static final String EVENT_PROPERTY_START_TIME               = "start_time";
    /**
     * The organizationId overloads add this key only when the id is greater than zero.
     */
    public static final String EVENT_PROPERTY_ORGANIZATION_ID          = "organization_id";
    public static final String EVENT_PROPERTY_ORIGIN_GUIDE_ID          = "origin_guide_id";

    public static final String EVENT_PROPERTY_CATEGORY_NAME            = "category_name";
    public static final String EVENT_PROPERTY_MENUITEM_TYPE            = "menuitem_type";
    public static final String EVENT_PROPERTY_MENUITEM_PURPOSE         = "menuitem_purpose";
    public static final String EVENT_PROPERTY_MENUITEM_ID              = "menuitem_id";
    public static final String EVENT_PROPERTY_CONTENT_TYPE             = "content_type";
    public static final String EVENT_PROPERTY_CONTENT_ID               = "content_id";
    public static final String EVENT_PROPERTY_LAYER_CONVERSATION_ID    = "layer_conversation_id";
    public static final String EVENT_PROPERTY_CONTEXT                  = "context";

    public static final String EVENT_PROPERTY_SCREEN_INDEX            = "screen_index";
    public static final String EVENT_PROPERTY_EXPERIENCE              = "experience";
    public static final String EVENT_PROPERTY_EXPERIMENT              = "experiment";
    public static final String EVENT_PROPERTY_MODE                    = "mode";
    public static final String EVENT_PROPERTY_PLATFORM                = "platform";
    public static final String EVENT_PROPERTY_SERVICE_PROVIDER        = "service_provider";
    public static final String EVENT_PROPERTY_ENROUTE                 = "enroute";
    public static final String EVENT_PROPERTY_PLAYBACK_METHOD         = "playback_method";

    public static final String EVENT_PROPERTY_DISTANCE_FROM_POINT     = "distance_from_point";
    public static final String EVENT_PROPERTY_HOUR_OF_DAY             = "hour_of_day";
    public static final String EVENT_PROPERTY_POSITION                = "position";
    public static final String EVENT_PROPERTY_POSITION_ACCURACY       = "position_accuracy";
    public static final String EVENT_PROPERTY_HEADPHONES              = "headphones";

    public static final String EVENT_PROPERTY_SPONSOR_ID              = "sponsor_id";
    public static final String EVENT_PROPERTY_POI_CATEGORY_ID         = "poi_category_id";
    public static final String EVENT_PROPERTY_POI_ID                  = "poi_id";
    public static final String EVENT_PROPERTY_TOUR_ID                 = "tour_id";
    public static final String EVENT_PROPERTY_TOUR_MEDIA_ID           = "tour_media_id";
    public static final String EVENT_PROPERTY_TOUR_STOP_ID            = "tour_stop_id";
    public static final String EVENT_PROPERTY_TOUR_TRACK_ID           = "tour_track_id";

    public static final String EVENT_PROPERTY_COMPLETED               = "completed";
    public static final String EVENT_PROPERTY_DURATION                = "duration";
    public static final String EVENT_PROPERTY_DURATION_PLAYED         = "duration_played";
    public static final String EVENT_PROPERTY_TIME_SINCE_START        = "time_since_start";
    public static final String EVENT_PROPERTY_SEARCH_HISTORY          = "search_history";
    public static final String EVENT_PROPERTY_DETAIL_VIEW_PRESENTED   = "detail_view_presented";
    public static final String EVENT_PROPERTY_PERCENT_DOWNLOADED      = "percent_downloaded";
    public static final String EVENT_PROPERTY_DOWNLOAD_DURATION       = "download_duration";
    public static final String EVENT_PROPERTY_PAYLOAD_DOWNLOADED      = "payload_downloaded";
    public static final String EVENT_PROPERTY_DOWNLOAD_CANCELLED      = "download_cancelled";
    public static final String EVENT_PROPERTY_DOWNLOAD_METHOD         = "download_method";
    public static final String EVENT_PROPERTY_REDEEM_CODE             = "redeem_code";

    public static final String EVENT_PROPERTY_PHOTO_ID                = "photo_id";
    public static final String EVENT_PROPERTY_RESUMED                 = "resumed";
    public static final String EVENT_PROPERTY_AUTO_PLAYED             = "auto_played";

    public static final String EVENT_PROPERTY_TARGET_USER_ID          = "target_user_id";
    public static final String EVENT_PROPERTY_CHAT_LENGTH             = "chat_length";
    public static final String EVENT_PROPERTY_RECEIVER                = "receiver";

    // ----- Property Value Constants -----

    public static final String EVENT_PROPERTY_TYPE_GUIDE              = "Guide";
    /**
     * Values for content-type style properties such as content_type.
     */
    public static final String EVENT_PROPERTY_TYPE_EVENT              = "Event";
    public static final String EVENT_PROPERTY_TYPE_POI                = "POI";
    public static final String EVENT_PROPERTY_TYPE_MAP                = "Map";
    public static final String EVENT_PROPERTY_TYPE_ALBUM              = "Album";
    public static final String EVENT_PROPERTY_TYPE_PHOTO              = "Photo";
    public static final String EVENT_PROPERTY_TYPE_NOTES              = "Notes";

    public static final String EVENT_PROPERTY_TYPE_CUSTOM             = "Custom";
    public static final String EVENT_PROPERTY_TYPE_NOTE               = "Note";


    public static final String EVENT_PROPERTY_VALUE_ONBOARDING        = "onboarding";
    public static final String EVENT_PROPERTY_VALUE_MY_SCHEDULE       = "my_schedule";
    public static final String EVENT_PROPERTY_VALUE_EXPLORE           = "explore";
    public static final String EVENT_PROPERTY_VALUE_NOTIFICATION      = "notification";

    public static final String EVENT_PROPERTY_VALUE_GLOBAL            = "global";
    public static final String EVENT_PROPERTY_VALUE_GUIDE_DRAWER      = "guide_drawer";

    public static final String EVENT_PROPERTY_VALUE_DRAWER            = "drawer";
    public static final String EVENT_PROPERTY_VALUE_SCAN              = "scan";
    /**
     * search, link, root, bundled, browse and code are the six values that isNonCategoryName
     * reports as not being real category names.
     */
    public static final String EVENT_PROPERTY_VALUE_SEARCH            = "search";
    public static final String EVENT_PROPERTY_VALUE_LINK              = "link";
    public static final String EVENT_PROPERTY_VALUE_TOUR_COMPLETION   = "tour_completion";
    public static final String EVENT_PROPERTY_VALUE_ROOT              = "root";
    public static final String EVENT_PROPERTY_VALUE_BACK              = "back";
    public static final String EVENT_PROPERTY_VALUE_GUIDE_DISCOVERY   = "guide_discovery";
    public static final String EVENT_PROPERTY_VALUE_BROWSE            = "browse";
    public static final String EVENT_PROPERTY_VALUE_BUNDLED           = "bundled";
    public static final String EVENT_PROPERTY_VALUE_APP_DRAWER        = "app_drawer";
    public static final String EVENT_PROPERTY_VALUE_MESSAGES          = "messages";

    public static final String EVENT_PROPERTY_VALUE_GENDER_MALE      = "m";
    public static final String EVENT_PROPERTY_VALUE_GENDER_FEMALE    = "f";
    public static final String EVENT_PROPERTY_VALUE_GENDER_UNKNOWN   = "unknown";
    public static final String EVENT_PROPERTY_VALUE_ALBUM            = "album";
    public static final String EVENT_PROPERTY_VALUE_SCORE            = "score";
    public static final String EVENT_PROPERTY_VALUE_PROGRESS         = "progress";


    public static final String EVENT_PROPERTY_VALUE_DIRECT_ONBOARDING     = "direct_onboarding";

    public static final String EVENT_PROPERTY_VALUE_MENU_ITEM_CARDS   = "menu_item_cards";
    public static final String EVENT_PROPERTY_VALUE_LOGIN             = "login";
    public static final String EVENT_PROPERTY_VALUE_SIGNUP            = "signup";
    public static final String EVENT_PROPERTY_VALUE_ACCOUNT_MANAGEMENT= "account_management";

    public static final String EVENT_PROPERTY_VALUE_ATTENDANCE       = "attendance";
    public static final String EVENT_PROPERTY_VALUE_QUIT             = "quit";
    public static final String EVENT_PROPERTY_VALUE_CODE             = "code";
    public static final String EVENT_PROPERTY_VALUE_ATTENDEES_MODULE = "attendees_module";
    public static final String EVENT_PROPERTY_VALUE_CAMERA           = "camera";

    /**
     * Tracks the event in analytics if tracking is allowed for it.
     *
     * @param event the event to be tracked
     */
    public static void trackEvent(TrackerEvent event) {

        // An event that fails the filter is dropped silently. It is not queued or kept.
        if (shouldTrackEvent(event)) {

            AnalyticsTracker analyticsTracker = AnalyticsTrackerFactory.getInstance().getTracker();
            analyticsTracker.trackEvent(event);
        }
    }

    /**
     * Adds organization_id when the id is positive and then sends through
     * trackEvent(TrackerEvent). The property is written onto the caller's event object before
     * filtering, so it stays there even if the event is then dropped.
     */
    public static void trackEvent(TrackerEvent event, long organizationId) {

        // Zero or negative means no organization. For example, trackEvent(e, 0L) sends e with no
        // organization_id added.
        if (organizationId > 0L) {
            event.addProperty(EVENT_PROPERTY_ORGANIZATION_ID, organizationId);
        }

        trackEvent(event);
    }


    /**
     * Caches a tracking request which is to be sent in the future.
     *
     * @param event the event to be tracked
     */
    public static void enqueueTrackingEvent(TrackerEvent event) {

        // The filter runs at enqueue time, not when the queued event is later sent. A filtered
        // event is never handed to the tracker's queue.
        if (shouldTrackEvent(event)) {
            AnalyticsTracker analyticsTracker = AnalyticsTrackerFactory.getInstance().getTracker();
            analyticsTracker.enqueueTrackingEvent(event);
        }
    }

    /**
     * Caches a tracking request under the given key, to be sent in the future.
     *
     * @param when the key the event is queued under
     * @param event the event to be tracked
     */
    public static void enqueueTrackingEvent(String when, TrackerEvent event) {

        // Same filter as the unkeyed version. The event is queued under the given key only if it
        // passes.
        if (shouldTrackEvent(event)) {
            AnalyticsTracker analyticsTracker = AnalyticsTrackerFactory.getInstance().getTracker();
            analyticsTracker.enqueueTrackingEvent(when, event);
        }
    }

    /**
     * Caches a tracking request which is to be sent in the future.
     *
     * @param event the event to be tracked
     * @param organizationId added to the event when positive
     */
    public static void enqueueTrackingEvent(TrackerEvent event, long organizationId) {

        // Same positive-only rule as trackEvent(event, organizationId). The property is added
        // before the filter runs.
        if (organizationId > 0L) {
            event.addProperty(EVENT_PROPERTY_ORGANIZATION_ID, organizationId);
        }

        enqueueTrackingEvent(event);
    }

    /**
     * Removes a previously queued tracking request.
     *
     * @param eventName the key of the queued event
     * @return the TrackerEvent previously enqueued
     */
    public static TrackerEvent dequeueTrackingEvent(String eventName) {
        // No shouldTrackEvent check here, because the filter already ran when the event was
        // enqueued.
        AnalyticsTracker analyticsTracker = AnalyticsTrackerFactory.getInstance().getTracker();
        return analyticsTracker.dequeueTrackingEvent(eventName);
    }

    /**
     * Checks if a tracking event is queued under the given key.
     *
     * @param name the key to be checked
     * @return true if a tracking event is queued against this key
     */
    public static boolean isTrackingEventQueued(String name) {
        AnalyticsTracker analyticsTracker = AnalyticsTrackerFactory.getInstance().getTracker();
        return analyticsTracker.isTrackingEventQueued(name);
    }

    /**
     * Adds a property to include in every event
     *
     * @param key the key for the property
     * @param value the property string
     */
    public static void registerPersistentProperty(String key, String value) {
        // Persistent properties skip the per-event filter entirely and are handed straight to the
        // tracker.
        AnalyticsTracker analyticsTracker = AnalyticsTrackerFactory.getInstance().getTracker();
        analyticsTracker.registerPersistentProperty(key, value);
    }

    /**
     * Adds a property to include in every event, but only if it hasn't been saved, otherwise
     * the value remains unchanged.
     *
     * @param key the key for the property
     * @param value the property string
     */
    public static void registerPersistentPropertyOnce(String key, String value) {
        AnalyticsTracker analyticsTracker = AnalyticsTrackerFactory.getInstance().getTracker();
        analyticsTracker.registerPersistentPropertyOnce(key, value);
    }

    /**
     * Removes a property from the list of picked up properties.
     *
     * @param key the key to remove
     */
    public static void unregisterPersistentProperty(String key) {
        AnalyticsTracker analyticsTracker = AnalyticsTrackerFactory.getInstance().getTracker();
        analyticsTracker.unregisterPersistentProperty(key);
    }

    /**
     * Uses the register-once form, so calling this on every launch leaves a device_id that is
     * already registered unchanged.
     */
    public static void setDeviceIdProperty(Context context) {
        String deviceId = ApiUtils.getUUID(context);
        AnalyticsTrackerFactory.getInstance().getTracker().registerPersistentPropertyOnce(PROPERTY_DEVICE_ID, deviceId);
    }

    public static boolean isAnalyticsTrackerEnabled(Context context) {
        // Reads the use_analytics boolean resource. The send and enqueue methods in this class do
        // not consult it.
        return context.getResources().getBoolean(R.bool.use_analytics);
    }

    /**
     * Case-sensitive exact match against six context values. For example, "search" returns true
     * and "Search" returns false. categoryName must not be null, because equals is called on it.
     */
    public static boolean isNonCategoryName(String categoryName) {

        if (categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_CODE)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_SEARCH)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_LINK)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_ROOT)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_BUNDLED)
                || categoryName.equals(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_BROWSE)) {
            return true;
        }

        return false;
    }

    /**
     * Decides whether an event may be sent. Events without a name are rejected. Events with no
     * resolvable guide, and the three guide-download events, are accepted. Otherwise the event is
     * accepted only when the resolved guide id is positive and the downloaded guide with that id
     * has a summary whose shouldLogEvents flag is set.
     */
    private static boolean shouldTrackEvent(TrackerEvent event) {

        // Defaults to false, so any path that doesn't set it explicitly rejects the event.
        boolean shouldTrackEvent = false;

        String guideIdProperty = event.getProperty(EVENT_PROPERTY_GUIDE_ID);
        String originGuideIdProperty = event.getProperty(EVENT_PROPERTY_ORIGIN_GUIDE_ID);

        String guideId = guideIdProperty;

        try {
            // Picks the guide id. With guide_id "42", guideId is "42". With guide_id empty or "0",
            // origin_guide_id is used instead, whatever its value. If guide_id is not numeric, the
            // exception is caught and printed, and guideId keeps the guide_id text.
            if (TextUtils.isEmpty(guideIdProperty) || Integer.parseInt(guideIdProperty) <= 0){
                guideId = originGuideIdProperty;
            }
            else {
                guideId = guideIdProperty;
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // A null or empty event name leaves shouldTrackEvent false, so the event is not tracked.
        if (!TextUtils.isEmpty(event.getEventName())) { //checks for an event_name.

            // When neither guide_id nor origin_guide_id gives a guide, the event is not tied to
            // any guide and is accepted. Download events are accepted even when a guide id is
            // present.
            if (TextUtils.isEmpty(guideId)
                    || event.getEventName().equals(EVENT_NAME_GUIDE_DOWNLOAD)
                    || event.getEventName().equals(EVENT_NAME_GUIDE_DOWNLOAD_DETAIL_VIEW)
                    || event.getEventName().equals(EVENT_NAME_GUIDE_DOWNLOAD_VIEW_CANCEL)) {

                //checks if no guideId exist on event or if its a guide download event,
                // since the guide isn't downloaded in the case of download events.
                shouldTrackEvent = true;
            }
            else if (Integer.parseInt(guideId) > 0) {

                //checks whether the downloaded guide allows logging events.

                Guide guide = GuideSet.get().getDownloadedWithId(Integer.valueOf(guideId));

                // All three conditions must hold. A guide that isn't in the downloaded set, a
                // missing summary, or a false shouldLogEvents flag each reject the event. A
                // resolved id of zero or less never reaches this line and stays false.
                shouldTrackEvent = guide != null
                        && guide.getSummary() != null
                        && guide.getSummary().shouldLogEvents;
            }
        }

        // True only when one of the two accepting branches above set it.
        return shouldTrackEvent;
    }
}
