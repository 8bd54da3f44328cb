/*
 * Models one linked item shown on a details screen: title, subtitle, image URI, target URI,
 * optional rank and its position in a list. parse builds a Link from JSON, taking the event path
 * when a "start" field exists and the default path otherwise. Both paths share parseCommon for the
 * basic fields and differ only in how the subtitle is formatted. Links sort by rank through
 * compareTo, and setPosition records where each sits in its list so the row view can decide on
 * separators.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class Link implements Comparable<Link> {

    /**
     * Position codes set by setPosition and read by LinkView to decide whether to draw the bottom
     * separator.
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int MIDDLE = 2;
    public static final int SOLO = 3;

    /**
     * Format of the start and end fields of event links: a four-digit year through seconds, in
     * 24-hour time.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    private String title;
    private String subtitle;
    private Uri image;
    private String gbUri;
    /**
     * Null means unranked; compareTo puts unranked links after ranked ones.
     */
    private Integer rank;
    private int position;

    public static Link parse(JSONObject json, GuideBundle guideBundle, Context context) throws JSONException {
        // sContext is a static field shared by all Links and set here on each call, because
        // getLocaleFormattedDateTime reads it; parse must therefore run before that method.
        sContext = context;
        return (json.has("start")) ? parseEvent(json, guideBundle, context) : parseDefault(json, guideBundle);
    }

    private static Link parseDefault(JSONObject json, GuideBundle guideBundle) throws JSONException {
        Link link = parseCommon(json, guideBundle);
        // Non-event links use their "label" field as the subtitle, reformatted for the locale when
        // it matches one of the known patterns.
        link.setSubtitle(getLocaleFormattedDateTime(json.getString("label")));
        return link;
    }

    private static Link parseEvent(JSONObject json, GuideBundle guideBundle, Context context) throws JSONException {
        Link link = parseCommon(json, guideBundle);
        String formattedDateTime = getEventSubtitle(json, context);
        link.setSubtitle(formattedDateTime);
        return link;
    }

    private static Link parseCommon(JSONObject json, GuideBundle guideBundle) throws JSONException {
        Link link = new Link();
        final String imageFileName = json.getString("image");
        // An empty image field yields no image, so hasImage is false and LinkView hides the image
        // view.
        link.setImage(TextUtils.isEmpty(imageFileName) ? null : guideBundle.getFileUri(imageFileName));
        link.setTitle(json.getString("title"));
        link.setGbUri(json.getString("gb_url"));
        // rank is optional; without it the link stays unranked.
        if (json.has("rank")) {
            link.setRank(json.getInt("rank"));
        }
        return link;
    }

    private static String getEventSubtitle(JSONObject json, Context context) throws JSONException {
        LocalDateTime start;
        LocalDateTime end;
        String startString = json.getString("start");
        // optString returns an empty string for a missing end, which leads to the single-time
        // branch below.
        String endString = json.optString("end");
        String dateTimeString = null;
        // An empty start leaves the subtitle null, so hasSubtitle is false.
        if (!TextUtils.isEmpty(startString)) {
            start = FORMATTER.parseLocalDateTime(startString);
            end = TextUtils.isEmpty(endString) ? null : FORMATTER.parseLocalDateTime(json.getString("end"));
            // Without an end, the start is formatted relative to today's date; with one, it is
            // formatted as a range that includes the date.
            dateTimeString = (end == null) ? ScheduleUtil.getDateTimeString(context, start, LocalDate.now()) :
                    ScheduleUtil.getRangeStringWithDate(context, start, end);
        }
        return dateTimeString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasSubtitle() {
        return !TextUtils.isEmpty(subtitle);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean hasImage() {
        return image != null;
    }

    public Uri getImage() {
        return image;
    }

    public void setImage(Uri image) {
        this.image = image;
    }

    public boolean hasGbUri() {
        return !TextUtils.isEmpty(gbUri);
    }

    public String getGbUri() {
        return gbUri;
    }

    public void setGbUri(String gbUri) {
        this.gbUri = gbUri;
    }

    public boolean hasRank() {
        return rank != null;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Example for count 3: positions 0, 1 and 2 give TOP, MIDDLE and BOTTOM. With count 1, any
     * position gives SOLO.
     */
    public void setPosition(int position, int count) {
        if (count == 1) {
            this.position = SOLO;
        } else if (position == 0) {
            this.position = TOP;
        } else if (position == (count - 1)) {
            this.position = BOTTOM;
        } else {
            this.position = MIDDLE;
        }
    }

    /**
     * Ranks compare numerically, so rank 1 sorts before rank 3. Two unranked links compare equal,
     * which keeps their order under a stable sort.
     */
    @Override
    public int compareTo(Link that) {
        if (this.hasRank() && that.hasRank()) {
            return this.rank.compareTo(that.rank);
        } else if (!this.hasRank() && !that.hasRank()) {
            return 0;
        }
        // Links with a rank come before links without one.
        return this.hasRank() ? -1 : 1;
    }

    public Link(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        // Links built this way start as TOP until setPosition is called.
        this.position = TOP;
    }

    public Link() {
    }

    /**
     * Patterns for the label field: month/day/year date, 12-hour time with AM/PM marker, and both
     * combined.
     */
    private static final DateTimeFormatter sLinkFormatDate = DateTimeFormat.forPattern("MM/dd/yyyy");
    private static final DateTimeFormatter sLinkFormatTime = DateTimeFormat.forPattern("hh:mm a");
    private static final DateTimeFormatter sLinkFormatDateTime = DateTimeFormat.forPattern("MM/dd/yyyy hh:mm a");
    private static Context sContext;

    /**
     * Tries three formats in turn: "MM/dd/yyyy hh:mm a", then "MM/dd/yyyy", then a same-day range
     * "start - hh:mm a". If all of them fail, the label is returned unchanged.
     */
    private static String getLocaleFormattedDateTime(String dateTime) {
        try {
            LocalDateTime datetime = sLinkFormatDateTime.parseLocalDateTime(dateTime);
            // dateTime is reassigned only after a successful parse, so each fallback still works
            // on the original label.
            dateTime = DateUtil.getLocalizedDateTime(sContext, datetime.toDate());
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            try {
                LocalDateTime datetime = sLinkFormatDate.parseLocalDateTime(dateTime);
                dateTime = DateUtil.getLocalizedDateString(sContext, datetime.toDate());
            } catch (IllegalArgumentException iae2) {
                iae2.printStackTrace();
                // A label without " - " yields one part, so parts[1] throws
                // ArrayIndexOutOfBoundsException; that is caught and the label is kept as it is.
                String[] parts = dateTime.split(" - ");
                try {
                    LocalDateTime startTime = sLinkFormatDateTime.parseLocalDateTime(parts[0]);
                    LocalDateTime endTime = sLinkFormatTime.parseLocalDateTime(parts[1]);
                    dateTime = DateUtil.getLocalizedDateTimeRangeSameDay(sContext, startTime.toDate(), endTime.toDate());
                } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException iae3) {
                    iae3.printStackTrace();
                }
            }
        }
        return dateTime;
    }
}
