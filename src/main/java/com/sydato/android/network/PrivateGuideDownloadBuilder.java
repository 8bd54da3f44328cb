/*
 * Builds the download of a guide unlocked by a redeem code: it sends the code, package name and
 * category id to the redeem path, then turns the server's reply into GuideInfo. A JSON reply with
 * an "error" key means the code was rejected; otherwise the reply is read as XML twice, once with
 * a pull parser for the venue and once with a SAX handler for the other fields. The handler's
 * values are checked for the required fields and the minimum app version before GuideInfo is
 * built. Guide versions met while parsing are recorded in DownloadGuide.guideVersionsHack.
 */
package com.sydato.android.network;

import android.content.Context;
import android.util.Log;

import com.sydato.android.R;
import com.sydato.android.model.Venue;
import com.sydato.android.util.DateUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds a file download request for a private guide
 */
public class PrivateGuideDownloadBuilder extends GuideDownloadBuilder {

    /**
     * Thrown with the server's error text when the redeem reply is a JSON error.
     */
    public static class InvalidRedeemCodeException extends RuntimeException {
        public InvalidRedeemCodeException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String redeemCode;

    public PrivateGuideDownloadBuilder(String redeemCode, Context context) {
        super(context);
        this.redeemCode = redeemCode;
        this.context = context;
    }

    @Override
    protected GuideSaver.GuideInfo parseGuideInfo(String response) {
        // Runs first because an error reply is JSON, which the XML parse below would reject as a
        // bad server response instead of an invalid code.
        assertValidRedeemCode(response);
        Parser parser = parseResponse(response);
        assertHasInfo(parser);
        assertValidAppVersion(parser);
        return parser.getInfo();
    }

    @Override
    protected String getApiPath() {
        return "/redeem/";
    }

    @Override
    protected Map<String, String> makeParameters() {
        Map<String, String> params = new HashMap<>();
        params.put("code", redeemCode);
        params.put("package_name", context.getPackageName());
        // The category_id integer resource is sent as text, so a value of 7 goes as "7".
        String categoryId = String.valueOf(context.getResources().getInteger(R.integer.category_id));
        params.put("category_id", categoryId);
        return params;
    }

    private Parser parseResponse(String response) {
        try {
            // The venue comes from a separate pull parse and is handed to the handler, which keeps
            // it unchanged for getInfo.
            Venue venue = parseVenue(response);
            Parser handler = new Parser(context, venue);
            // SAX through javax (as android.util.Xml.parse does, namespace-aware), which also runs
            // where the native expat reader is missing.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new InputSource(new StringReader(response)), handler);
            return handler;
        } catch (SAXException | ParserConfigurationException | IOException error) {
            // The raw reply is logged before failing so a malformed response can be inspected.
            Log.i(getClass().getCanonicalName(), response);
            error.printStackTrace();
            // Every caught parse failure becomes BuildDownloadError, the same type the checks
            // below throw.
            throw new BuildDownloadError("Bad server response: " + error.getMessage());
        }
    }

    private Venue parseVenue(String xml) {
        Venue venue = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            // If the pull parse throws XmlPullParserException, the venue stays null and the reply
            // is still processed.
            venue = Venue.parseVenue(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return venue;
    }

    /**
     * Validation
     */
    private void assertHasInfo(Parser handler) {
        // Checked in the order product identifier, guide id, name; the first missing one names the
        // error.
        if (!handler.hasProductIdentifier()) {
            throw new BuildDownloadError("Bad server response: No product identifier found");
        } else if (!handler.hasGuideId()) {
            throw new BuildDownloadError("Bad server response: No guide id found");
        } else if (!handler.hasName()) {
            throw new BuildDownloadError("Bad server response: No name found");
        }
    }

    private void assertValidAppVersion(Parser handler) {
        // For example, gb_version 40 with minAppVersion-android 42 fails with the NEED_UPDATE
        // text.
        if (handler.needsAppUpdate()) {
            throw new BuildDownloadError(context.getString(R.string.NEED_UPDATE));
        }
    }

    private void assertValidRedeemCode(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Only a JSON object with an "error" key is rejected, and that key's value becomes the
            // exception message.
            if (json.has("error")) {
                throw new InvalidRedeemCodeException(json.optString("error"));
            }
        } catch (JSONException error) {
            // valid return code
        }
    }

    public String getRedeemCode() {
        return redeemCode;
    }

    /**
     * Parser
     */
    private static class Parser extends DefaultHandler {
        /**
         * Venue from the pull parse; may be null.
         */
        private final Venue venue;

        private String productIdentifier;
        private String name;
        private String icon;
        /**
         * -1 means no minAppVersion-android element was read, which needsAppUpdate treats as no
         * minimum.
         */
        private int minAppVersion = -1;
        /**
         * Stays 0 until a guideVersion element is read, which keeps endElement from recording
         * anything.
         */
        private int guideVersion;
        /**
         * -1 until a storeItem element supplies its id attribute.
         */
        private int guideId = -1;
        private boolean isPreview = false;
        private Date startDate;
        private Date endDate;
        /**
         * -1 when no ownerId element appears; passed to the builder unchanged.
         */
        private long ownerId = -1;

        /**
         * These flags mark whose text characters() is inside; startElement sets them and
         * endElement clears them all.
         */
        private boolean isProductIdentifier = false;
        private boolean isName = false;
        private boolean isMinAppVersion = false;
        private boolean isStartDate = false;
        private boolean isEndDate = false;
        private boolean isIcon = false;
        private boolean isGuideVersion = false;
        private boolean isOwnerId =false;

        private final Context context;

        private Parser(Context context, Venue venue) {
            this.context = context;
            this.venue = venue;
        }

        public GuideSaver.GuideInfo getInfo() {
            return new GuideSaver.GuideInfo.Builder(
                    productIdentifier,
                    guideId,
                    name,
                    isPreview)
                    .dates(startDate, endDate)
                    .venue(venue)
                    .icon(icon)
                    .ownerId(ownerId)
                    .build();
        }

        public boolean hasProductIdentifier() {
            return productIdentifier != null;
        }

        public boolean hasGuideId() {
            // Any id of 0 or more counts as present.
            return guideId >= 0;
        }

        public boolean hasName() {
            return name != null;
        }

        public boolean needsAppUpdate() {
            // A minimum of -1 or 0 means no update is needed.
            return minAppVersion > 0 &&
                    context.getResources().getInteger(R.integer.gb_version) < minAppVersion;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            // Every start tag resets each flag, so text inside a nested child element is not added
            // to its parent's field.
            isProductIdentifier = localName.equals("productIdentifier");
            // Only the first name element is captured: once name is set, later name elements leave
            // isName false.
            isName = localName.equals("name") && !hasName();
            isMinAppVersion = localName.equals("minAppVersion-android");
            isStartDate = localName.equals("startDate");
            isEndDate = localName.equals("endDate");
            isIcon = localName.equals("icon");
            isGuideVersion = localName.equals("guideVersion");
            if (localName.equals("storeItem")) {
                // The id attribute must hold an integer; a missing or non-numeric id throws
                // NumberFormatException, which is not among the types parseResponse catches, so it
                // propagates out of parseGuideInfo.
                String guideIdString = attributes.getValue("id");
                guideId = Integer.parseInt(guideIdString);
            }
            isOwnerId = localName.equals("ownerId");
        }

        @Override
        public void characters(char ch[], int start, int length) throws SAXException {
            // SAX may split text across several calls. Each call here overwrites the field with
            // the latest chunk (the name and icon excepted, whose chunks are joined), so long text
            // can be cut short.
            if (isProductIdentifier) {
                productIdentifier = new String(ch, start, length);
                productIdentifier = productIdentifier.trim();
                // Trimming first keeps trailing whitespace from hiding the suffix;
                // "guide42.preview" marks a preview.
                isPreview = productIdentifier.endsWith("preview");
            } else if (isName) {
                name = hasName() ? name + new String(ch, start, length) : new String(ch, start, length);
            } else if (isMinAppVersion) {
                // The text must be a bare integer; whitespace around it throws
                // NumberFormatException.
                minAppVersion = Integer.parseInt(new String(ch, start, length));
            } else if (isStartDate) {
                startDate = DateUtil.iso8601WithT_ToDate(new String(ch, start, length));
            } else if (isEndDate) {
                endDate = DateUtil.iso8601WithT_ToDate(new String(ch, start, length));
            } else if (isIcon) {
                // The text of every icon element is appended in document order, not just the
                // first.
                icon = icon == null ? new String(ch, start, length) : icon + new String(ch, start, length);
            } else if (isGuideVersion) {
                guideVersion = Integer.parseInt(new String(ch, start, length));
            } else if (isOwnerId) {
                // Trimmed before parsing, unlike the other numbers.
                ownerId = Long.parseLong(new String(ch, start, length).trim());
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            isProductIdentifier = false;
            isName = false;
            isMinAppVersion = false;
            isStartDate = false;
            isEndDate = false;
            isIcon = false;
            isGuideVersion = false;
            isOwnerId = false;
            // Runs at every closing tag, so the pair is recorded once both are known and rewritten
            // with the same values afterwards; storeItem id 17 with guideVersion 3 gives put(17,
            // 3).
            if (guideId > 0 && guideVersion > 0) {
                DownloadGuide.guideVersionsHack.put(guideId, guideVersion);
            }
        }
    }
}
