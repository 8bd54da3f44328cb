/*
 * Parses a two-item RSS 2.0 feed held in a string and checks the fields each RssItem gets, the
 * image lookup and the date comparison. A malformed feed must raise the pull parser's exception.
 * The first item has an image only inside its description, and the second has an enclosure and a
 * content:encoded body, so both image sources are covered.
 */
package com.sydato.android.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sydato.android.model.RssItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A feed is read into items the RSS screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RssUtilTest {

    /**
     * The first link has spaces around it, and the second pubDate is not a date; these cover
     * trimming and a failed date parse.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
            + "<title>News</title><link>http://example.org/</link>"
            + "<item><title>Doors open</title><link> http://example.org/1 </link>"
            + "<description><![CDATA[Welcome <img src=\"http://example.org/a.png\"/> all]]></description>"
            + "<pubDate>Tue, 10 Jun 2025 09:30:00 +0000</pubDate></item>"
            + "<item><title>Keynote</title><link>http://example.org/2</link>"
            + "<content:encoded><![CDATA[<p>Talk</p>]]></content:encoded>"
            + "<enclosure url=\"http://example.org/k.jpg\" type=\"image/jpeg\" length=\"1\"/>"
            + "<pubDate>soon</pubDate></item>"
            + "</channel></rss>";

    @Test
    public void readsItemsOfAFeed() throws Exception {
        // No encoding is passed, yet each item reports UTF-8, the encoding the XML declaration
        // names.
        List<RssItem> items = RssUtil.parse(new ByteArrayInputStream(FEED.getBytes(StandardCharsets.UTF_8)), null);

        assertEquals(2, items.size());
        RssItem first = items.get(0);
        assertEquals("Doors open", first.getTitle());
        // Whitespace around the link text is trimmed.
        assertEquals("http://example.org/1", first.getLink());
        assertEquals("UTF-8", first.getEncoding());
        // The pubDate, with its +0000 offset, expressed as epoch milliseconds.
        assertEquals(1749547800000L, first.getDate().getTime());
        // There is no enclosure, so there is no image URL; findImgUrl takes the src of the img tag
        // in the description instead.
        assertNull(first.getImageUrl());
        assertEquals("http://example.org/a.png", RssUtil.findImgUrl(first));

        RssItem second = items.get(1);
        // The content:encoded body becomes the item's description.
        assertEquals("<p>Talk</p>", second.getDescription());
        assertEquals("http://example.org/k.jpg", second.getImageUrl());
        assertEquals("soon", second.getPubDate());
        // An unparsable pubDate keeps its raw text but leaves getDate null.
        assertNull(second.getDate());
        // findImgUrl returns null although getImageUrl is set, so it looks only at img tags in the
        // text.
        assertNull(RssUtil.findImgUrl(second));

        // Dates 60000 ms apart still count as equal, and a null date never equals a real one.
        assertTrue(RssUtil.dateEquals(first.getDate(), new java.util.Date(first.getDate().getTime() + 60000)));
        assertFalse(RssUtil.dateEquals(null, first.getDate()));
    }

    @Test(expected = XmlPullParserException.class)
    public void brokenFeedIsAnError() throws Exception {
        // The title element is closed by </item>, so the XML is not well formed.
        RssUtil.parse(new ByteArrayInputStream("<rss><channel><item><title>x</item>".getBytes(StandardCharsets.UTF_8)), "UTF-8");
    }
}
