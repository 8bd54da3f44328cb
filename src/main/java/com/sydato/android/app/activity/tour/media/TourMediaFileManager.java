/*
 * Works out which media files of a tour still need downloading, and where a downloaded file lives,
 * within one product's guide bundle. Both methods turn a media URL into a local file name with
 * URLUtil.guessFileName and look that name up in the GuideBundle from GuideBundleFactory.
 */
package com.sydato.android.app.activity.tour.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.sydato.android.app.activity.tour.TourPersistence;
import com.sydato.android.guide.GuideTourMedia;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TourMediaFileManager {

    private final String productIdentifier;
    private final TourPersistence tourPersistence;

    public TourMediaFileManager(String productIdentifier, TourPersistence tourPersistence) {
        this.productIdentifier = productIdentifier;
        this.tourPersistence = tourPersistence;
    }

    /**
     * Get a list of media urls that have to be downloaded for this tour
     * @param tourId the tour id
     * @return List of urls OR empty, if all media for this tour has already been downloaded
     */
    public List<String> getRequiredMedia(Context context, long tourId) {
        List<GuideTourMedia> tourMediaList = tourPersistence.getTourMedia(tourId);
        List<String> mediaFilesNeeded = new ArrayList<>();
        GuideBundle guideBundle = GuideBundleFactory.get(productIdentifier, context);
        for (GuideTourMedia tourMedia : tourMediaList) {
            String mediaUrl = tourMedia.getMedia();
            String mediaFileName = getFileNameFromURL(mediaUrl);
            // Empty URLs are skipped. A URL is kept when the bundle has no file for its name or
            // the file does not exist, and a URL listed twice is added twice.
            if (!TextUtils.isEmpty(mediaUrl)) {
                File mediaFile = guideBundle.getFile(mediaFileName);
                if (mediaFile == null || !mediaFile.exists()) {
                    mediaFilesNeeded.add(mediaUrl);
                }
            }
        }
        return mediaFilesNeeded;
    }

    public Uri getMediaFileUri(Context context, GuideTourMedia tourMedia) {
        String fileName = tourMedia != null ? getFileNameFromURL(tourMedia.getMedia()) : null;
        GuideBundle guideBundle = GuideBundleFactory.get(productIdentifier, context);
        // Returns null when tourMedia is null or its URL is not valid, since no file name can be
        // derived.
        return !TextUtils.isEmpty(fileName) ? guideBundle.getFileUri(fileName) : null;
    }

    /**
     * Matches the naming MediaFileDownloader uses when saving, so lookups find the stored files.
     */
    private String getFileNameFromURL(String url) {
        String fileName = null;
        if (URLUtil.isValidUrl(url)) {
            fileName = URLUtil.guessFileName(url, null, null);
        }
        return fileName;
    }
}
