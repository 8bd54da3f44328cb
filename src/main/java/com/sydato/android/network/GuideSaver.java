/*
 * Downloads a guide's zip through the inherited stream copy, then unzips it, deletes the zip and
 * returns a Guide read from the unpacked bundle and its summary. While the copy runs, the
 * onStarted and onProgress hooks post start, size and progress events keyed by the product
 * identifier. The steps must run in that order: unzip needs the finished zip, and the bundle can
 * only be read once it is unpacked. A GuideSaveError or CancelException removes the guide's output
 * directory, posts GuideSaveFailed and is rethrown to the caller.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.messaging.event.GuideSaveComplete;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.messaging.event.GuideSaveProgress;
import com.sydato.android.messaging.event.GuideSaveStarted;
import com.sydato.android.messaging.event.GuideSizeReceived;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.model.Venue;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.util.Guide;
import com.sydato.android.util.StreamCopier;
import com.sydato.android.util.Zip;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * Saves a guide to disk (by downloading a zip file).
 */
public class GuideSaver extends StreamCopier {
    /**
     * Holds the copy source, the guide's metadata and the zip path; every step and event below
     * reads from it.
     */
    private final GuideSave save;

    public GuideSaver(GuideSave save) {
        // The parent copier works from save.copyInfo, so the copy and the size reported in
        // onStarted come from one source.
        super(save.copyInfo);
        this.save = save;
    }

    /**
     * Copy and unzip failures both arrive here as GuideSaveError, so one catch covers both and the
     * caller always gets the exception back after cleanup.
     */
    public Guide save(Context context) {
        try {
            return saveInternal(context);
        } catch (GuideSaveError error) {
            // Cleanup runs before the rethrow, so the partial bundle is deleted and listeners are
            // told before the caller sees the error.
            handleException(context, error);
            throw error;
        } catch (CancelException error) {
            handleException(context, error);
            throw error;
        }
    }

    protected Guide getSavedGuide(Context context) {
        // Reads the bundle for the product identifier; it only has files to find after unzip has
        // run.
        GuideBundle guideBundle = GuideBundleFactory.get(save.guideInfo.productIdentifier, context);

        GuideSummary guideSummary = new GuideSummary(save.guideInfo.productIdentifier, context);

        Guide guide = new Guide(guideBundle, guideSummary);

        // Listeners receive the completion event before the caller receives its Guide.
        new GuideSaveComplete(guide).post();

        return new Guide(guideBundle, guideSummary);
    }

    @Override
    protected void onStarted(int size) {
        // Announces the start with id, name and owner, so listeners can show the guide before any
        // progress arrives.
        new GuideSaveStarted(
                save.guideInfo.productIdentifier,
                save.guideInfo.guideId,
                save.guideInfo.name,
                save.guideInfo.mOwnerId
        ).post();
        // The size comes from copyInfo, the same object the parent copier was built with.
        new GuideSizeReceived(save.guideInfo.productIdentifier, save.copyInfo.size).post();
    }

    @Override
    protected void onProgress(int progress) {
        new GuideSaveProgress(save.guideInfo.productIdentifier, progress).post();
    }

    private void handleException(Context context, RuntimeException error) {
        // Deletes the whole bundle root for this product identifier, so files left by an earlier
        // save of the same guide go too.
        save.deleteDirectory(context);
        new GuideSaveFailed(save.guideInfo.productIdentifier, save.guideInfo.guideId).post();
    }

    private Guide saveInternal(Context context) {
        // Copy comes first because unzip reads the file the copy writes.
        copyWithCleanup(context);
        save.unzip();
        // Reached only after a successful unzip; if unzip throws, the zip is left and save()
        // removes the directory instead.
        save.deleteZip();
        // getSavedGuide posts GuideSaveComplete.
        return getSavedGuide(context);
    }

    private void copyWithCleanup(Context context) {
        try {
            copy();
        } catch (CopyFailedException error) {
            save.deleteDirectory(context);
            save.copyInfo.close();
            throw new GuideSaveError(error);
        }
    }

    /**
     * Immutable metadata for one guide, created only through Builder so the required and optional
     * fields are set separately.
     */
    public static class GuideInfo {
        /**
         * @noinspection PublicStaticInnerClass
         */
        public static class Builder {
            private final String productIdentifier;
            private final int guideId;
            private final String name;
            private final boolean isPreview;
            private Venue venue;
            private Date startDate;
            private Date endDate;
            private String icon;
            private long ownerId;

            /**
             * The four required values; venue, dates and icon stay null and ownerId stays 0 unless
             * their setters are called.
             */
            public Builder(String productIdentifier, int guideId, String name, boolean isPreview) {
                this.productIdentifier = productIdentifier;
                this.guideId = guideId;
                this.name = name;
                this.isPreview = isPreview;
            }

            public Builder venue(Venue venue) {
                this.venue = venue;
                return this;
            }

            public Builder dates(Date startDate, Date endDate) {
                this.startDate = startDate;
                this.endDate = endDate;
                return this;
            }

            public Builder icon(String icon) {
                this.icon = icon;
                return this;
            }

            /**
             * The Long is unboxed into a long field, so passing null throws NullPointerException.
             */
            public Builder ownerId(Long ownerId) {
                this.ownerId = ownerId;
                return this;
            }

            public GuideInfo build() {
                return new GuideInfo(this);
            }
        }

        public final String productIdentifier;
        public final int guideId;
        public final String name;
        public final boolean isPreview;
        public final Venue venue;
        public final Date startDate;
        public final Date endDate;
        public final String icon;
        /**
         * Takes the builder's ownerId, which is 0 when ownerId() was never called.
         */
        public final long mOwnerId;

        private GuideInfo(Builder builder) {
            this.productIdentifier = builder.productIdentifier;
            this.guideId = builder.guideId;
            this.name = builder.name;
            this.isPreview = builder.isPreview;
            this.venue = builder.venue;
            this.startDate = builder.startDate;
            this.endDate = builder.endDate;
            this.icon = builder.icon;
            this.mOwnerId = builder.ownerId;
        }
    }

    /**
     * Ties a copy source and guide metadata to the zip file the copy writes; its private helpers
     * are the file steps GuideSaver runs.
     */
    public static class GuideSave {
        public final CopyInfo copyInfo;
        public final GuideInfo guideInfo;
        private final File zipFile;

        public GuideSave(CopyInfo copyInfo,
                         GuideInfo guideInfo,
                         File zipFile) {
            this.copyInfo = copyInfo;
            this.guideInfo = guideInfo;
            this.zipFile = zipFile;
        }

        private void unzip() {
            try {
                // Only the zip's absolute path is passed, so where the files land is decided
                // inside Zip.unzip.
                Zip.unzip(zipFile.getAbsolutePath());
            } catch (IOException error) {
                // Wrapped as GuideSaveError so the cleanup in save() also runs for unzip failures.
                throw new GuideSaveError("Unzip failed: " + error.getMessage());
            }
        }

        private void deleteZip() {
            // deleteQuietly swallows failures, so a zip that cannot be removed does not fail the
            // save.
            if (zipFile.exists()) {
                FileUtils.deleteQuietly(zipFile);
            }
        }

        private void deleteDirectory(Context context) {
            // The root is resolved from the product identifier alone, so every save of the same
            // guide targets the same directory.
            File outputDirectory = GuideBundle.getGuideBundleRootDirectory(
                            guideInfo.productIdentifier,
                    context);
            if (outputDirectory.exists()) {
                FileUtils.deleteQuietly(outputDirectory);
            }
        }
    }

    /**
     * @noinspection PublicStaticInnerClass
     */
    public static class GuideSaveError extends RuntimeException {
        /**
         * Wraps a copy failure and keeps it as the cause.
         */
        public GuideSaveError(Throwable throwable) {
            super(throwable);
        }

        /**
         * Message-only form used for unzip failures, where the IOException is reduced to its
         * message text.
         */
        public GuideSaveError(String error) {
            super(error);
        }
    }
}
