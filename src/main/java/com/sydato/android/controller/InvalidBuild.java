/*
 * Build variant for a build type that matches no known build: it sets nothing up and fails as soon
 * as the app is launched.
 */
package com.sydato.android.controller;

import android.content.Context;

/**
 * Stands for an R.integer.build_type that names no known build; such an app cannot be launched.
 */
public class InvalidBuild extends Build {

    protected InvalidBuild(Context context) {
        super(context);
    }

    @Override
    public void initializeBuild() {
    }

    @Override
    public void launchApp() {
        // Names the unknown type, so the bad value shows in the crash.
        throw new IllegalStateException("Invalid build type: " + getBuildType(getContext()));
    }
}
