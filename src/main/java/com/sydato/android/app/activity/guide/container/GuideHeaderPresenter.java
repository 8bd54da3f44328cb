/*
 * Builds the drawer header content for one guide: a logo image source, the name, a formatted date
 * range and the venue's name or city. The guide and venue are loaded once in the constructor, and
 * every getter reads those values. Any getter returns null when its data is missing, and the
 * caller takes that as hiding the line.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideVenue;
import com.sydato.android.persistence.BundlePersistence;
import com.sydato.android.persistence.GuidePersistence;
import com.sydato.android.persistence.VenuePersistence;
import com.sydato.android.ui.picasso.PicassoImageSourceFactory;
import com.sydato.android.ui.view.ImageSource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts and icon of the guide header in the drawer: the guide's name, its dates and its venue.
 * A null text means the line is hidden.
 */
public class GuideHeaderPresenter {
    private static final String GUIDE_ICON = "logo.png";

    private final Guide guide;
    private final GuideVenue venue;
    private final BundlePersistence bundlePersistence;

    public GuideHeaderPresenter(GuidePersistence guidePersistence, VenuePersistence venuePersistence, BundlePersistence bundlePersistence, long guideId) {
        this.guide = guidePersistence.getGuide(guideId);
        this.venue = venuePersistence.getVenue();
        this.bundlePersistence = bundlePersistence;
    }

    /**
     * The guide's logo from its bundle, or null when the bundle has none.
     */
    public ImageSource<ImageView> getIcon(Picasso picasso) {
        // Looks up the logo file in the guide's bundle by its product identifier; with no guide
        // there is no icon.
        final File icon = guide == null ? null : bundlePersistence.getImageAsFile(guide.getProductIdentifier(), GUIDE_ICON);
        if (icon == null) {
            return null;
        }
        // The Into callback just loads into the given ImageView, with no extra request options.
        return new PicassoImageSourceFactory<File, ImageView>(picasso, PicassoImageSourceFactory.FILE_LOADER,
                new PicassoImageSourceFactory.Into<ImageView>() {
                    @Override
                    public void into(RequestCreator creator, ImageView target) {
                        creator.into(target);
                    }
                }, null).build(icon);
    }

    public String getTitle() {
        return guide == null ? null : guide.getName();
    }

    /**
     * The guide's date range, e.g. "Mar 3 – 5, 2026"; null when the guide has no readable start.
     */
    public String getSubtitle1(Context context) {
        if (guide == null) {
            return null;
        }
        final Date start = parseDate(guide.getStartDate());
        if (start == null) {
            return null;
        }
        final Date end = parseDate(guide.getEndDate());
        // A missing end, or one before the start, collapses the range to the start day alone.
        // Otherwise one millisecond is added so the end day, parsed as its midnight, falls inside
        // the range: a start on day 3 and an end on day 5 format as 3 – 5.
        final long endMillis = end == null || end.before(start) ? start.getTime() : end.getTime() + 1;
        return DateUtils.formatDateRange(context, start.getTime(), endMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_UTC);
    }

    /**
     * The venue's name, or its city when it has no name.
     */
    public String getSubtitle2(Context context) {
        if (venue == null) {
            return null;
        }
        // An empty name falls back to the city; if that is empty too, the line is hidden.
        final String name = !TextUtils.isEmpty(venue.getName()) ? venue.getName() : venue.getCity();
        return TextUtils.isEmpty(name) ? null : name;
    }

    /**
     * Guide dates are stored as "yyyy-MM-dd" with an optional time after it.
     */
    private static Date parseDate(String value) {
        // Anything shorter than the ten characters of yyyy-MM-dd cannot hold a full date, so it is
        // rejected before parsing.
        if (value == null || value.length() < 10) {
            return null;
        }
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            // Only the first ten characters are parsed, which drops any time part after them.
            // Parsing in UTC keeps the day as it is written.
            return format.parse(value.substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
    }
}
