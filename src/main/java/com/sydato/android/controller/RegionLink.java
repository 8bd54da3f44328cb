/*
 * Turns location metadata records into selectable list entries. Each entry knows its title,
 * grouping headers, sort order and how to open its target. The static get picks a subclass by
 * object type. Points of interest and events are looked up in the guide database and dropped when
 * their row is missing. Maps open in a map viewer, any other record with a url launches that url,
 * and the rest show an unsupported-link message. The type parameter limits each subclass's
 * compareTo to its own kind.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.poi.PoiActivity;
import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideLocationMetadata;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiCategoryDao;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.MapParams;
import com.sydato.android.ui.view.MultipleChoiceView;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDateTime;

public abstract class RegionLink<T extends RegionLink> implements Serializable, MultipleChoiceView.Item, Comparable<T> {

    protected final GuideLocationMetadata metadata;

    @Override
    public String getTitle() {
        return metadata.getName();
    }

    @Override
    public String getSubtitle() {
        // Base links have no subtitle; only EventLink overrides both subtitle methods.
        return null;
    }

    @Override
    public boolean hasSubtitle() {
        return false;
    }

    protected RegionLink(GuideLocationMetadata metadata) {
        this.metadata = metadata;
    }

    public static RegionLink get(GuideLocationMetadata metadata, DaoSession daoSession, Context context) {
        String objType = metadata.getObjectType();
        // Object type is checked before the url, so a poi, event or map record with a url still
        // becomes that kind; the url is used only for other types.
        if ("poi".equals(objType)) {
            return getPoiLink(metadata, daoSession);
        } else if ("event".equals(objType)) {
            // The event row is checked here because EventLink's constructor dereferences the
            // loaded event; a missing row yields null.
            if (daoSession.getGuideEventDao().load(metadata.getObjectId()) == null) {
                return null;
            }
            EventLink eventLink = new EventLink(metadata, daoSession);
            // The time string needs a Context, so it is set after construction rather than in
            // initDates.
            eventLink.setEventTimeString(context);
            return eventLink;
        } else if ("map".equals(objType)) {
            return new MapLink(metadata);
        } else if (!TextUtils.isEmpty(metadata.getUrl())) {
            return new GbLink(metadata);
        } else {
            return new UnsupportedLink(metadata);
        }
    }

    /**
     * Null results for missing poi or event rows are skipped, so the list can be shorter than the
     * input while keeping input order.
     */
    public static ArrayList<RegionLink> get(List<GuideLocationMetadata> metadataList, DaoSession daoSession, Context context) {
        ArrayList<RegionLink> links = new ArrayList<RegionLink>();
        for (GuideLocationMetadata metadata : metadataList) {
            RegionLink regionLink = get(metadata, daoSession, context);
            if (regionLink != null) {
                links.add(regionLink);
            }
        }
        return links;
    }

    private static PoiLink getPoiLink(GuideLocationMetadata metadata, DaoSession daoSession) {
        GuidePoi poi = daoSession.getGuidePoiDao().load(metadata.getObjectId());
        // A poi id with no row gives null, which the list overload drops.
        return poi != null ? new PoiLink(metadata, daoSession, poi) : null;
    }

    /**
     * Headers are the group names an entry is listed under; a poi can have several and an
     * unsupported link has none.
     */
    public abstract List<String> getHeaders(Context context);

    public abstract void open(int guideId, Context context);

    private static class UnsupportedLink extends RegionLink<UnsupportedLink> {

        @Override
        public void open(int guideId, Context context) {
            // The toast text comes from Build rather than from a fixed resource.
            String message = Build.getStringLinkUnsupported(context);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public List<String> getHeaders(Context context) {
            return Collections.emptyList();
        }

        private UnsupportedLink(GuideLocationMetadata metadata) {
            super(metadata);
        }

        @Override
        public int compareTo(UnsupportedLink other) {
            return getTitle().compareTo(other.getTitle());
        }

    }

    private static class GbLink extends RegionLink<GbLink> {

        @Override
        public void open(int guideId, Context context) {
            UriLauncher.launch(metadata.getUrl(), context);
        }

        @Override
        public List<String> getHeaders(final Context context) {
            // Each call builds a new one-item list.
            return new ArrayList<String>() {{
                add(context.getString(R.string.TITLE_LINKS));
            }};
        }

        private GbLink(GuideLocationMetadata metadata) {
            super(metadata);
        }

        @Override
        public int compareTo(GbLink other) {
            return getTitle().compareTo(other.getTitle());
        }
    }

    private static class MapLink extends RegionLink<MapLink> {

        @Override
        public void open(int guideId, Context context) {
            // The object id is narrowed from long to int for MapParams.
            MapParams params = new MapParams((int) metadata.getObjectId().longValue(), guideId);
            MapViewerFactory.getViewer(guideId).viewMap(params, context);
        }

        @Override
        public List<String> getHeaders(final Context context) {
            return new ArrayList<String>() {{
                add(context.getString(R.string.MAP_TITLE));
            }};
        }

        private MapLink(GuideLocationMetadata metadata) {
            super(metadata);
        }

        @Override
        public int compareTo(MapLink other) {
            return getTitle().compareTo(other.getTitle());
        }
    }

    private static class EventLink extends RegionLink<EventLink> {

        private LocalDateTime startDateTime;
        private LocalDateTime endDateTime;
        /**
         * Starts empty, so an event with neither date has no subtitle and getSubtitle returns ""
         * instead of null.
         */
        private String eventTime = "";

        private EventLink(GuideLocationMetadata metadata, DaoSession daoSession) {
            super(metadata);
            initDates(daoSession);
        }

        @Override
        public void open(int guideId, Context context) {
            Intent intent = new Intent(context, EventActivity.class);
            new GuideParams(guideId).setAsExtras(intent);
            // The event id is passed as a string, as PoiLink does for its id.
            intent.putExtra("id", "" + metadata.getObjectId());
            context.startActivity(intent);
        }

        @Override
        public List<String> getHeaders(final Context context) {
            return new ArrayList<String>() {{
                add(context.getString(R.string.TITLE_EVENTS));
            }};
        }

        @Override
        public String getSubtitle() {
            return hasSubtitle() ? eventTime : "";
        }

        @Override
        public boolean hasSubtitle() {
            return !TextUtils.isEmpty(eventTime);
        }

        private void initDates(DaoSession daoSession) {
            GuideEvent event = daoSession.getGuideEventDao().load(metadata.getObjectId());
            // setLocalDates runs before the local start and end times are read; either time may
            // still be null.
            event.setLocalDates();
            this.startDateTime = event.getLocalStartTime();
            this.endDateTime = event.getLocalEndTime();
        }

        private void setEventTimeString(Context context) {
            // Both dates give a range, and a single date is formatted alone; all three calls pass
            // the same flag value.
            if ((startDateTime != null) && (endDateTime != null)) {
                this.eventTime = DateUtil.formatDateRange(context, startDateTime.toDate(), endDateTime.toDate(), 98323);
            } else if (startDateTime != null) {
                this.eventTime = DateUtil.formatDateTime(context, startDateTime.toDate(), 98323);
            } else if (endDateTime != null) {
                this.eventTime = DateUtil.formatDateTime(context, endDateTime.toDate(), 98323);
            }

        }

        @Override
        public int compareTo(EventLink other) {
            // Start times are compared only when both links have one. Otherwise the subtitle
            // strings are compared, which are never null because getSubtitle returns "" at worst,
            // so a timed event is ordered against an untimed one by text.
            return ((this.startDateTime != null) && (other.startDateTime != null)) ?
                this.startDateTime.compareTo(other.startDateTime) :
                getSubtitle().compareTo(other.getSubtitle());
        }
    }

    private static class PoiLink extends RegionLink<PoiLink> {

        /**
         * Filled once in the constructor; getHeaders returns this same list and ignores its
         * Context.
         */
        private final List<String> headers = new ArrayList<String>();

        private PoiLink(GuideLocationMetadata metadata, DaoSession daoSession, GuidePoi poi) {
            super(metadata);
            makeHeaders(daoSession, poi);
        }

        @Override
        public void open(int guideId, Context context) {
            long id = metadata.getObjectId();
            Intent intent = new Intent(context, PoiActivity.class);
            new GuideParams(guideId).setAsExtras(intent);
            intent.putExtra("id", String.valueOf(id));
            context.startActivity(intent);
        }

        @Override
        public List<String> getHeaders(Context context) {
            return headers;
        }

        private void makeHeaders(DaoSession daoSession, GuidePoi poi) {
            GuidePoiCategoryDao categoryDao = daoSession.getGuidePoiCategoryDao();
            // Categories are ids joined by "|". "3||7" splits to 3, empty and 7; the empty piece
            // is skipped, and categories 3 and 7 add their names in that order. Ids that
            // parseIdLong returns as negative are skipped.
            String[] categoryIdStrings = poi.getCategories().split("\\|");
            for (String idString : categoryIdStrings) {
                if (!TextUtils.isEmpty(idString)) {
                    long id = Util.parseIdLong(idString);
                    if (id >= 0) {
                        headers.add(categoryDao.load(id).getName());
                    }
                }
            }
        }

        @Override
        public int compareTo(PoiLink other) {
            return getTitle().compareTo(other.getTitle());
        }
    }
}
