/*
 * Fetches the feed URL on the AsyncTask background thread and parses it with parse. onPostExecute
 * then posts the resulting RssLoaded on the main thread. Every outcome, success or failure,
 * produces exactly one RssLoaded per request.
 */
package com.sydato.android.network;

import android.os.AsyncTask;
import android.util.Xml;

import com.sydato.android.messaging.event.RssLoaded;
import com.sydato.android.model.RssItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads an RSS feed and posts RssLoaded with its items, or with the reason nothing was loaded.
 */
public class RssRequest extends AsyncTask<Void, Void, RssLoaded> {
    /**
     * 15,000 ms, applied to both connecting and each read.
     */
    private static final int TIMEOUT_MILLIS = 15 * 1000;
    /**
     * Only these child tags of an item are stored; any other tag inside an item is skipped.
     */
    private static final List<String> FIELDS = Arrays.asList("title", "link", "description", "pubDate", "encoded");

    private final String url;

    public RssRequest(String url) {
        this.url = url;
    }

    @Override
    protected RssLoaded doInBackground(Void... params) {
        InputStream in = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            in = connection.getInputStream();
            return new RssLoaded(RssLoaded.ERROR_CODE.SUCCESS, parse(in));
        } catch (MalformedURLException | XmlPullParserException e) {
            // Reached for a malformed URL and also when the feed fails to parse with an
            // XmlPullParserException.
            return new RssLoaded(RssLoaded.ERROR_CODE.INVALID_URL, null);
        } catch (IOException e) {
            // Any other IOException, including a connect or read timeout.
            return new RssLoaded(RssLoaded.ERROR_CODE.NO_CONNECTION, null);
        } finally {
            if (in != null) {
                // A failure to close is ignored so it cannot replace the result already returned.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(RssLoaded result) {
        result.post();
    }

    /**
     * Reads every item of the channel; a feed with no items gives an empty list. Each item carries
     * the feed's character encoding, and its full content when the feed has no description.
     */
    static List<RssItem> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the document itself.
        parser.setInput(in, null);
        List<RssItem> items = new ArrayList<>();
        // fields is non-null only between an item's start and end tags, so the channel's own title
        // and link are ignored.
        Map<String, String> fields = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("item".equals(parser.getName())) {
                    fields = new HashMap<>();
                } else if (fields != null && FIELDS.contains(parser.getName())) {
                    // nextText reads the element's text and moves to its end tag. A tag repeated
                    // inside one item keeps the last value.
                    fields.put(parser.getName(), parser.nextText());
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && fields != null) {
                // An item with both keeps description. An item with neither gets a null
                // description.
                String description = fields.containsKey("description") ? fields.get("description") : fields.get("encoded");
                // Falls back to UTF-8 when the parser reports no input encoding.
                String encoding = parser.getInputEncoding() == null ? "UTF-8" : parser.getInputEncoding();
                items.add(new RssItem(fields.get("title"), fields.get("link"), description, fields.get("pubDate"), encoding));
                fields = null;
            }
        }
        return items;
    }
}
