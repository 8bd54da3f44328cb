/*
 * Holds one parsed feed entry and turns its publication text into a Date once, in the constructor.
 * parseDate tries the patterns in DATE_FORMATS in order and keeps the first one that reads the
 * trimmed text. imageUrl is the only value set after construction.
 */
package com.sydato.android.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One feed entry. pubDate is the feed's raw text; getDate is that text read as an RFC 822 date,
 * or null when it cannot be read. encoding is the feed's character encoding.
 */
public class RssItem {

    /**
     * Order matters because the first pattern that parses wins. A text without seconds fails the
     * first two patterns and is read by the third. A text without a leading day name is read by
     * the second.
     */
    private static final String[] DATE_FORMATS = {"EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm Z", "EEE, d MMM yyyy HH:mm:ss zzz"};

    private final String title;
    private final String link;
    private final String description;
    private final String pubDate;
    private final String encoding;
    private final Date date;
    private String imageUrl;

    public RssItem(String title, String link, String description, String pubDate, String encoding) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.pubDate = pubDate;
        this.encoding = encoding;
        this.date = parseDate(pubDate);
    }

    private static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            try {
                // A new formatter is made for each attempt, with the US locale so English day and
                // month names parse whatever the device locale is.
                return new SimpleDateFormat(format, Locale.US).parse(text.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public Date getDate() {
        return date;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
