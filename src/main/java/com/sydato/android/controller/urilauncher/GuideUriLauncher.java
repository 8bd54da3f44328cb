/*
 * Base for launchers of uris that name a guide. Validation parses the uri once and caches the
 * GuideUri, applies the standalone guide check and then the subclass check in validateUri. When
 * building the intent, the password splash takes priority. Otherwise a guide that is already
 * downloaded goes to the subclass, and a missing guide goes to its download details screen.
 */
package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.R;
import com.sydato.android.app.activity.PasswordSplashActivity;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.StandaloneBuild;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * Base class for gb/guidebook uris with a /guide/GUIDE section.
 */
public abstract class GuideUriLauncher extends InternalUriLauncher<GuideUri> {

    /**
     * Set by validateInternal; parseLaunchObject reuses it so the uri is not parsed a second time.
     */
    private GuideUri uri;

    @Override
    public void validateInternal(String uriString, Context context) {
        // The superclass scheme and host checks run first, so parsing only sees uris that already
        // passed them.
        super.validateInternal(uriString, context);
        this.uri = parseUri(uriString, context);

        if (Build.isStandalone(context)) {
            validateStandalone(uri, context);
        }

        // Runs after the standalone check, so subclasses can assume any guide id is allowed for
        // this build.
        validateUri(uri);
    }

    @Override
    final protected Intent getBaseIntent(final GuideUri launchObject, final Context context) {
        // The password splash wins even for guides that are not downloaded, and it is given the
        // original uri string. The download screen also gets the uri string, together with the
        // guide id.
        return StandaloneBuild.isPasswordSplashEnabled(context)
            ? PasswordSplashActivity.getIntent(context, launchObject.guideId, getUriString())
            : isGuideDownloaded(launchObject)
                ? getBaseIntentGuideExists(launchObject, context)
                : DownloadDetailsActivity.makeIntent(launchObject.guideId, getUriString(), context);
    }

    protected boolean isGuideDownloaded(GuideUri uri) {
        final int guideId = uri.guideId;
        // A guide counts as downloaded only if GuideSet holds a downloaded entry with this id.
        final Guide guide = GuideSet.get().getDownloadedWithId(guideId);
        return guide != null;
    }

    @Override
    protected GuideUri parseLaunchObject(String uriString, Context context) {
        // Parses again only when validation did not run; that parse can throw ParseException
        // directly instead of ValidationException.
        return uri == null ? new GuideUriParser(uriString, context).parse() : uri;
    }

    protected GuideUriLauncher(String uriString) {
        super(uriString);
    }

    abstract protected void validateUri(GuideUri uri);

    protected abstract Intent getBaseIntentGuideExists(GuideUri uri, Context context);

    private static void validateStandalone(GuideUri uri, Context context) {
        // Uris without a guide id pass. Otherwise the id must equal the standalone_guide_id
        // integer resource, so a standalone build cannot open other guides.
        if (uri.hasGuideId() && uri.guideId != context.getResources().getInteger(R.integer.standalone_guide_id)) {
            throw new ValidationException("Standalone cannot launch uri to different guide.");
        }
    }

    private static GuideUri parseUri(String uriString, Context context) {
         try {
            // Converts parse failures into ValidationException, the type validation reports.
            return new GuideUriParser(uriString, context).parse();
        } catch (GuideUriParser.ParseException e) {
            throw new ValidationException(e);
        }
    }
}
