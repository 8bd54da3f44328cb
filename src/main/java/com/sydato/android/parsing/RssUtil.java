/*
 * Parses RSS items with an Android pull parser, walking events in one pass and collecting per-item
 * fields until each closing item tag produces an RssItem. It also has two display helpers: one
 * compares dates by calendar day, and one pulls an image URL out of an item's description with a
 * regular expression.
 */
package com.sydato.android.parsing;

import android.util.Xml;

import com.sydato.android.model.RssItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads RSS 2.0 feeds and helps show their items.
 */
public final class RssUtil {

    /**
     * Captures the value of a quoted src attribute inside an img tag, ignoring case; an unquoted
     * src value does not match.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"]", Pattern.CASE_INSENSITIVE);

    private RssUtil() {
    }

    /**
     * The items of a feed in document order. Inside &lt;item&gt; it reads title, link,
     * description, pubDate and content:encoded (used when there is no description); an image
     * enclosure or media:content / media:thumbnail gives the image URL. encoding is the stream's
     * character encoding, null to take the one the feed declares.
     */
    public static List<RssItem> parse(InputStream in, String encoding) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, encoding);
        List<RssItem> items = new ArrayList<>();
        // Per-item fields are reset at each item start, so a value from a previous item never
        // leaks into the next.
        String title = null, link = null, description = null, content = null, pubDate = null, image = null;
        boolean inItem = false;
        // Elements outside an item, such as the channel's own title and link, are skipped because
        // inItem is false there.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // getName is null for text and other non-tag events, and the comparisons below put the
            // constant first so they simply stay false then.
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("item".equals(name)) {
                    inItem = true;
                    title = link = description = content = pubDate = image = null;
                } else if (inItem) {
                    if ("title".equals(name)) {
                        title = parser.nextText();
                    } else if ("link".equals(name)) {
                        // Trimmed so whitespace or newlines around the element text do not end up
                        // in the URL.
                        link = parser.nextText().trim();
                    } else if ("description".equals(name)) {
                        description = parser.nextText();
                    } else if ("encoded".equals(name)) {
                        content = parser.nextText();
                    } else if ("pubDate".equals(name)) {
                        pubDate = parser.nextText();
                    } else if (image == null && isImage(parser, name)) {
                        // If the matching element has no url attribute, image stays null and a
                        // later candidate in the same item can still fill it.
                        image = parser.getAttributeValue(null, "url");
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                // An item is emitted on its closing tag even when none of its fields were read,
                // with all of them null.
                inItem = false;
                RssItem item = new RssItem(title, link, description != null ? description : content, pubDate,
                        parser.getInputEncoding());
                item.setImageUrl(image);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * thumbnail counts whatever its attributes; enclosure or content count only with a type
     * starting with image/ or a medium of image. Example: an enclosure with type image/jpeg
     * matches, one with type audio/mpeg does not.
     */
    private static boolean isImage(XmlPullParser parser, String name) {
        if ("thumbnail".equals(name)) {
            return true;
        }
        String type = parser.getAttributeValue(null, "type");
        String medium = parser.getAttributeValue(null, "medium");
        return ("enclosure".equals(name) || "content".equals(name))
                && ((type != null && type.startsWith("image/")) || "image".equals(medium));
    }

    /**
     * True when both dates fall on the same calendar day; false when either is null.
     */
    public static boolean dateEquals(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        // Both calendars use the default time zone, so two instants near midnight can be the same
        // day on one device and different days on another.
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The source of the first &lt;img&gt; in the item's description, or null.
     */
    public static String findImgUrl(RssItem item) {
        String description = item.getDescription();
        if (description == null) {
            return null;
        }
        Matcher m = IMG_SRC.matcher(description);
        // Only the first match is used, and the group holds the attribute value without its
        // quotes.
        return m.find() ? m.group(1) : null;
    }
}
