/*
 * Builds one guide's summary from one of four sources: its local SQLite bundle database, a JSON
 * object, an XML pull parser, or another summary. The database path reads the first row of the
 * guide table, the first venue row, any schedule menu item and the key/value option rows. The JSON
 * and XML paths fill only the fields those formats carry, and the rest keep their declared
 * defaults. Parse failures are caught and logged inside the constructors, so a caller can get a
 * partly filled object rather than an exception.
 */
package com.sydato.android.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.ScheduleUtil;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GuideSummary {
    public String id;
    public String name;
    public String description;
    public Date startDate;
    public Date endDate;
    private String tagline;
    private String descriptionFormat;
    private String downloadURL;
    public String imagePath;
    public String productIdentifier;
    public Location location;
    public String iconPath;
    public int themeId = 0;
    public Integer guideVersion;
    public boolean hasTheme = false;
    public Integer bundleVersion = 1;
    public Double minAppVersion = 1.0;
    private String url;
    public String twitterHash;
    public Boolean sharing = false;
    public boolean mysSyncing = false;
    public boolean allowPush = false;
    public boolean allowRating = false;
    public boolean allowNotes = false;
    public String allowedDomains;
    public boolean shouldLogEvents = false;
    public String gbUrlSchedule = null;
    public String shortName;
    public String ownerId;

    public TimeZone timeZone;
    public DateTimeZone dateTimeZone;
    public Date updateDate;

    /**
     * Copies only identity, date, version, location and owner fields. Every other field keeps its
     * default. The Date and Location objects are shared with the source rather than cloned, so
     * changing one of them changes both summaries.
     */
    public GuideSummary(GuideSummary guide) {
        this.id = guide.id;
        this.name = guide.name;
        this.startDate = guide.startDate;
        this.endDate = guide.endDate;
        this.productIdentifier = guide.productIdentifier;
        this.location = guide.location;
        this.guideVersion = guide.guideVersion;
        this.minAppVersion = guide.minAppVersion;
        this.ownerId = guide.ownerId;
    }

    /**
     * Opens the bundle database for the given product identifier and fills the summary from the
     * first row of each table it reads. Only SQLException is caught, which leaves the fields set
     * so far. The three cursors are closed in the finally block whether or not reading succeeded.
     */
    public GuideSummary(String productIdentifier, Context context) {
        Cursor guideCursor = null;
        Cursor guideMenuItemCursor = null;
        Cursor guideOptionsCursor = null;
        int columnIndex;

        try {
            // get object for local database
            GuideBundle guideBundle = GuideBundleFactory.get(productIdentifier, context);

            // Ask (and open) the database for the normal SQLiteDatabase object
            GuideDatabase guideDatabase = new GuideDatabase(guideBundle.getFilePath("guide.db"), context);
            SQLiteDatabase database = guideDatabase.getSession().getDatabase();

            guideCursor = database.query("guidebook_guide",
                    new String[]{"id", "theme_id", "productIdentifier", "name",
                            "description", "image", "icon", "url", "rank",
                            "guideVersion", "bundleVersion", "updateDate",
                            "startDate", "endDate", "timezone", "shortName",
                            "owner_id"}, null, new String[]{}, null, null, null);

            // Only the first row is used. The query has no selection, so an empty table leaves the
            // cursor with no current row.
            guideCursor.moveToFirst();
            columnIndex = guideCursor.getColumnIndex("id");
            this.id = guideCursor.getString(columnIndex);
            Log.d("Guidebook", "guide id: " + this.id);

            columnIndex = guideCursor.getColumnIndex("theme_id");
            String themeId = guideCursor.getString(columnIndex);
            // A null column keeps the default 0. A non-numeric value throws NumberFormatException,
            // which this constructor does not catch.
            if (themeId != null) {
                this.themeId = Integer.parseInt(themeId);
            }

            columnIndex = guideCursor.getColumnIndex("productIdentifier");
            this.productIdentifier = guideCursor.getString(columnIndex);
            Log.d("Guidebook", "guide productidenitifier: " + productIdentifier);

            columnIndex = guideCursor.getColumnIndex("name");
            this.name = guideCursor.getString(columnIndex);
            Log.d("Guidebook", "guide name: " + this.name);

            columnIndex = guideCursor.getColumnIndex("description");
            this.description = guideCursor.getString(columnIndex);

            columnIndex = guideCursor.getColumnIndex("image");
            this.imagePath = guideCursor.getString(columnIndex);

            columnIndex = guideCursor.getColumnIndex("icon");
            this.iconPath = guideCursor.getString(columnIndex);

            columnIndex = guideCursor.getColumnIndex("url");
            this.url = guideCursor.getString(columnIndex);

            columnIndex = guideCursor.getColumnIndex("guideVersion");
            this.guideVersion = guideCursor.getInt(columnIndex);

            columnIndex = guideCursor.getColumnIndex("bundleVersion");
            this.bundleVersion = guideCursor.getInt(columnIndex);

            columnIndex = guideCursor.getColumnIndex("timezone");
            String timezoneString = guideCursor.getString(columnIndex);
            // The two time zone types are resolved separately because they fail differently.
            // TimeZone.getTimeZone returns GMT for an unknown ID, while DateTimeZone.forID throws
            // IllegalArgumentException. So an unrecognised ID gives GMT for timeZone but the
            // device default for dateTimeZone.
            if (TextUtils.isEmpty(timezoneString)) {
                CrashlyticsUtil.setKeyGuideId(this.id);
                Crashlytics.log("timezone is empty");
                this.timeZone = TimeZone.getDefault();
                this.dateTimeZone = DateTimeZone.getDefault();
            } else {
                this.timeZone = TimeZone.getTimeZone(timezoneString);
                try {
                    this.dateTimeZone = DateTimeZone.forID(timezoneString);
                } catch (IllegalArgumentException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    this.dateTimeZone = DateTimeZone.getDefault();
                }
            }

            columnIndex = guideCursor.getColumnIndex("updateDate");
            String updateDateString = guideCursor.getString(columnIndex);
            // The update date is interpreted in the guide's own zone resolved above. The start and
            // end dates below use the overload that takes no zone.
            if (timeZone != null) {
                this.updateDate = DateUtil.iso8601ToDate(updateDateString, this.timeZone);
            } else {
                this.updateDate = DateUtil.iso8601ToDate(updateDateString, TimeZone.getDefault());
            }

            columnIndex = guideCursor.getColumnIndex("startDate");
            this.startDate = DateUtil.iso8601ToDate(guideCursor.getString(columnIndex));

            columnIndex = guideCursor.getColumnIndex("endDate");
            this.endDate = DateUtil.iso8601ToDate(guideCursor.getString(columnIndex));

            columnIndex = guideCursor.getColumnIndex("shortName");
            this.shortName = guideCursor.getString(columnIndex);

            columnIndex = guideCursor.getColumnIndex("owner_id");
            // A missing owner is stored as the string "-1" rather than null, so later code can
            // rely on ownerId being non-null after this constructor.
            this.ownerId = guideCursor.getString(columnIndex) != null ? guideCursor.getString(columnIndex) : "-1";

            // Reads the first venue row from the same open database.
            location = new Location(context, productIdentifier, database);

            // Menu item errors are swallowed by this inner catch of any Exception, so a bad menu
            // table leaves gbUrlSchedule null while option parsing still runs.
            try {
                guideMenuItemCursor = database.query(
                        "guidebook_menuitem",
                        new String[]{"name", "purpose", "url"},
                        null, new String[]{}, null, null, null);

                guideMenuItemCursor.moveToFirst();
                int purposeIndex = guideMenuItemCursor.getColumnIndex("purpose");
                int nameIndex = guideMenuItemCursor.getColumnIndex("name");
                int urlIndex = guideMenuItemCursor.getColumnIndex("url");

                // The count check is needed because the do/while body runs once before moveToNext
                // is tested. On an empty cursor it would read a row that does not exist.
                if (guideMenuItemCursor.getCount() > 0) {
                    do {
                        if (purposeIndex != -1 && urlIndex != -1) {
                            String purpose = guideMenuItemCursor.getString(purposeIndex);
                            // If several rows have purpose "Schedule", the last one wins. Its URL
                            // is combined with that row's name through ScheduleUtil.addTitle.
                            if (purpose.equalsIgnoreCase("Schedule")) {
                                this.gbUrlSchedule = guideMenuItemCursor.getString(urlIndex);
                                String title = guideMenuItemCursor.getString(nameIndex);
                                this.gbUrlSchedule = ScheduleUtil.addTitle(title, this.gbUrlSchedule);
                            }
                        }
                    } while (guideMenuItemCursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Guidebook", "vxa GuideSummary menuitem exception: " + e);
            }

            guideOptionsCursor = database.query(
                    "guidebook_options",
                    new String[]{"key", "value"},
                    null, new String[]{}, null, null, null);

            guideOptionsCursor.moveToFirst();
            int keyIndex = guideOptionsCursor.getColumnIndex("key");
            int valueIndex = guideOptionsCursor.getColumnIndex("value");
            // Keys match case-insensitively. A repeated key overwrites the earlier value. Boolean
            // options are true only when the value is exactly "1": "1" gives true, while "true" or
            // "yes" give false.
            if (guideOptionsCursor.getCount() > 0) {
                do {
                    if (keyIndex != -1) {
                        String key = guideOptionsCursor.getString(keyIndex);
                        if (key.equalsIgnoreCase("twitterHash")) {
                            this.twitterHash = guideOptionsCursor.getString(valueIndex);
                        }
                        if (key.equalsIgnoreCase("sharing")) {
                            this.sharing = guideOptionsCursor.getString(valueIndex).equals("1");
                        }
                        // Only the presence of this key matters; its value is not read.
                        if (key.equalsIgnoreCase("theme-title-logo")) {
                            this.hasTheme = true;
                        }
                        if (key.equalsIgnoreCase("minAppVersion-android")) {
                            // Parsed as a decimal, so "2.5" becomes 2.5. A non-numeric value
                            // throws NumberFormatException, which is not caught here.
                            this.minAppVersion = Double.parseDouble(guideOptionsCursor.getString(valueIndex));
                        }
                        if (key.equalsIgnoreCase("mysSyncing")) {
                            this.mysSyncing = guideOptionsCursor.getString(valueIndex).equals("1");
                        }
                        if (key.equalsIgnoreCase("allowPush")) {
                            this.allowPush = guideOptionsCursor.getString(valueIndex).equals("1");
                        }
                        if (key.equalsIgnoreCase("allowRating")) {
                            this.allowRating = guideOptionsCursor.getString(valueIndex).equals("1");
                        }
                        if (key.equalsIgnoreCase("allowNotes")) {
                            this.allowNotes = guideOptionsCursor.getString(valueIndex).equals("1");
                        }
                        if (key.equalsIgnoreCase("allowedDomains")) {
                            this.allowedDomains = guideOptionsCursor.getString(valueIndex);
                        }
                        if (key.equalsIgnoreCase("shouldLogEvents")) {
                            this.shouldLogEvents = guideOptionsCursor.getString(valueIndex).equals("1");
                        }
                    }
                } while (guideOptionsCursor.moveToNext());
            }

        } catch (SQLException sqle) {
            Log.e("Guidebook", "SQLLite exception: " + sqle);
        } finally {
            if (null != guideOptionsCursor) {
                guideOptionsCursor.close();
            }
            if (null != guideCursor) {
                guideCursor.close();
            }
            if (null != guideMenuItemCursor) {
                guideMenuItemCursor.close();
            }
        }
    }

    /**
     * Any missing key raises JSONException, which is caught and printed. Fields already set stay
     * set and the rest keep their defaults. When type is not "guide", only id and ownerId are
     * filled.
     */
    public GuideSummary(JSONObject guideSummary) {
        try {
            this.id = guideSummary.getString("id");
            this.ownerId = guideSummary.getString("owner_id");
            if (guideSummary.getString("type").equalsIgnoreCase("guide")) {
                this.name = guideSummary.getString("name");
                String startDateString = guideSummary.getString("startDate");
                String endDateString = guideSummary.getString("endDate");
                if (startDateString != null && endDateString != null) {
                    this.startDate = DateUtil.iso8601WithT_ToDate(startDateString);
                    this.endDate = DateUtil.iso8601WithT_ToDate(endDateString);
                }
                this.productIdentifier = guideSummary.getString("productIdentifier");
                this.guideVersion = guideSummary.getInt("guideVersion");
                this.bundleVersion = guideSummary.getInt("bundleVersion");
                this.minAppVersion = guideSummary.getDouble("minAppVersion-Android");
                // The venue gets the guide's own id as its id. Location parses that id as an int.
                this.location = new Location(guideSummary.getJSONObject("venue"), id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * All parsing happens in init, which catches the parser and IO errors itself, so this
     * constructor does not rethrow them from parsing.
     */
    public GuideSummary(XmlPullParser xpp) throws XmlPullParserException, IOException {
        init(xpp);
    }

    /**
     * && binds tighter than ||, so parsing ends at the end of the document, or at a closing
     * convention or storeItem tag. Short-circuiting keeps tagName from being read at END_DOCUMENT,
     * where the parser has no name.
     */
    private static boolean isAtEnd(int currentEvent, String tagName) {
        if (currentEvent == XmlPullParser.END_DOCUMENT ||
                currentEvent == XmlPullParser.END_TAG && (tagName.equalsIgnoreCase("convention")
                        || tagName.equalsIgnoreCase("storeItem"))) {
            return true;
        }
        return false;
    }

    /**
     * Walks events until isAtEnd is true and fills fields from known child elements. nextText
     * consumes a child's text and leaves the parser on its end tag, so the next() at the bottom of
     * the loop moves past that tag. Only IOException and XmlPullParserException are caught, so a
     * number that fails to parse stops construction with an exception.
     */
    private void init(XmlPullParser xpp) {
        try {
            int event = xpp.getEventType();
            String tag = xpp.getName();
            while (!isAtEnd(event, tag)) {
                if ("convention".equals(tag)) {
                    id = xpp.getAttributeValue("", "id");
                }
                if ("storeItem".equals(tag)) {
                    id = xpp.getAttributeValue("", "id");
                }
                if (event == XmlPullParser.START_TAG) {
                    if (tag.equalsIgnoreCase("name")) {
                        name = xpp.nextText();
                    } else if (tag.equalsIgnoreCase("tagline")) {
                        tagline = xpp.nextText();
                    } else if (tag.equalsIgnoreCase("description")) {
                        // Concatenating with an empty string turns an absent attribute (null) into
                        // the text "null" rather than a null field.
                        descriptionFormat = "" + xpp.getAttributeValue("", "format");
                        description = xpp.nextText();
                    } else if (tag.equalsIgnoreCase("startDate")) {
                        startDate = DateUtil.iso8601WithT_ToDate(xpp.nextText());
                    } else if (tag.equalsIgnoreCase("endDate")) {
                        endDate = DateUtil.iso8601WithT_ToDate(xpp.nextText());
                    } else if (tag.equalsIgnoreCase("productIdentifier")) {
                        productIdentifier = xpp.nextText();
                    } else if (tag.equalsIgnoreCase("guideVersion")) {
                        guideVersion = Integer.parseInt(xpp.nextText());
                    } else if (tag.equalsIgnoreCase("bundleVersion")) {
                        bundleVersion = Integer.parseInt(xpp.nextText());
                    } else if (tag.equalsIgnoreCase("minAppVersion-android")) {
                        minAppVersion = Double.parseDouble(xpp.nextText());
                    } else if (tag.equalsIgnoreCase("downloadURL")) {
                        downloadURL = xpp.nextText();
                    } else if (tag.equalsIgnoreCase("venue")) {
                        // Location reads up to and including the venue's closing tag, so this loop
                        // resumes after the venue.
                        location = new Location(xpp);
                    } else if (tag.equalsIgnoreCase("shortName")) {
                        shortName = xpp.nextText();
                    } else if (tag.equalsIgnoreCase("owner_id")) {
                        ownerId = xpp.nextText();
                    } else {
                        if (tag.equalsIgnoreCase("venue")) {
                            while (event != XmlPullParser.END_TAG) {
                                event = xpp.next();
                            }
                        }
                    }
                }
                event = xpp.next();
                tag = xpp.getName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no start date, a single date when only the start is known, and
     * otherwise a range formatted for the given context.
     */
    public String getDateString(Context context) {
        if (!hasStartDate())
            return null;

        if (!hasEndDate()) {
            return DateUtil.getDateString(startDate);
        }
        return DateUtil.formatDateRange(context, startDate, endDate);
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean hasStartDate() {
        return startDate != null;
    }

    public boolean hasEndDate() {
        return endDate != null;
    }

    public boolean hasLocation() {
        return location != null;
    }
}
