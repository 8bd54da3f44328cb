/*
 * Launches the screen for the last module in a guide uri. Validation rejects uris without modules
 * and remembers the final segment. Once the guide is known to be downloaded, that segment's name
 * picks an intent through ModuleIntentFactory. Unsupported modules yield a null intent, and a
 * toast unless the module is "folder".
 */
package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sydato.android.controller.Build;

/**
 * Handles guide uris with module segments, launching the last module.
 */
public class ModuleUriLauncher extends GuideUriLauncher {

    public ModuleUriLauncher(String uriString) {
        super(uriString);
    }

    @Override
    protected void validateUri(GuideUri uri) {
        assertHasModules(uri);

        // Only the last segment decides the screen; for "/event/7/map" the module is "map", and
        // earlier segments stay in the GuideUri the factory receives.
        this.module = uri.modules[uri.modules.length - 1];
    }

    @Override
    protected Intent getBaseIntentGuideExists(final GuideUri uri, final Context context) {
        Intent intent;

        try {
            // Uses the module stored by validateUri, so validation must run before this method.
            intent = ModuleIntentFactory.createIntent(uri, module.getName(), context);
        } catch (final CouldNotCreateIntentException e) {
            // Folder is not supported as a module; no toast for it.
            if (!module.getName().equals("folder")) {
                Toast.makeText(context, Build.getStringModNotSupported(context), Toast.LENGTH_LONG).show();
            }

            // A null intent is returned instead of rethrowing, so unsupported modules do not end
            // in an exception here.
            intent = null;
        }

        return intent;
    }

    private void assertHasModules(final GuideUri uri) {
        if (!uri.hasModules()) {
            throw new ValidationException("No modules found in uri.");
        }
    }

    /**
     * Null until validateUri runs.
     */
    private GuideUri.Segment module;
}
