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
import java.util.List;

/**
 * Loads an RSS feed and posts RssLoaded with its items, or with the reason nothing was loaded.
 */
public class RssRequest extends AsyncTask<Void, Void, RssLoaded> {
    private static final int TIMEOUT_MILLIS = 15 * 1000;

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
            return new RssLoaded(RssLoaded.ERROR_CODE.INVALID_URL, null);
        } catch (IOException e) {
            return new RssLoaded(RssLoaded.ERROR_CODE.NO_CONNECTION, null);
        } finally {
            if (in != null) {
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
     * Reads every item of the channel; a feed with no items gives an empty list.
     */
    static List<RssItem> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        List<RssItem> items = new ArrayList<>();
        RssItem item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("item".equals(name)) {
                    item = new RssItem();
                } else if (item != null) {
                    readField(item, name, parser);
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                items.add(item);
                item = null;
            }
        }
        return items;
    }

    private static void readField(RssItem item, String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("title".equals(name)) {
            item.setTitle(parser.nextText());
        } else if ("link".equals(name)) {
            item.setLink(parser.nextText());
        } else if ("description".equals(name)) {
            item.setDescription(parser.nextText());
        } else if ("pubDate".equals(name)) {
            item.setPubDate(parser.nextText());
        } else if ("encoded".equals(name)) {
            item.setEncoding(parser.nextText());
        }
    }
}
