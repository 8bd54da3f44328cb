/*
 * Turns DiagnosticsModel values into titled rows for the diagnostics report. Each row pairs a
 * localized string-resource title with one model value, in a fixed order for the application
 * section and for the system section. The Context both builds the model and resolves the titles.
 */
package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.DiagnosticsItemViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The application and system lines of the diagnostics report, labelled like the diagnostics
 * screen.
 */
public class DiagnosticsViewModel {

    private final Context context;
    private final DiagnosticsModel model;

    public DiagnosticsViewModel(Context context) {
        this.context = context;
        // One model is created per view model and reused by both getAppInfo and getSysInfo.
        this.model = new DiagnosticsModel(context);
    }

    /**
     * Returns a new list on each call, in the order version, version code, commit hash.
     */
    public List<DiagnosticsItemViewModel> getAppInfo() {
        List<DiagnosticsItemViewModel> items = new ArrayList<>();
        items.add(item(R.string.VERSION, model.getVersionNumber()));
        items.add(item(R.string.VERSION_CODE, model.getVersionCode()));
        items.add(item(R.string.COMMIT_HASH, model.getCommitHash()));
        return items;
    }

    /**
     * Returns a new list on each call, in the order OS version, device model, manufacturer, screen
     * density name.
     */
    public List<DiagnosticsItemViewModel> getSysInfo() {
        List<DiagnosticsItemViewModel> items = new ArrayList<>();
        items.add(item(R.string.ANDROID_OS, model.getOsVersion()));
        items.add(item(R.string.MODEL, model.getDeviceModel()));
        items.add(item(R.string.MANUFACTURER, model.getManufacturer()));
        items.add(item(R.string.SCREEN_DENSITY, model.getScreenDensityName()));
        return items;
    }

    /**
     * The title is resolved to text here, so rows carry plain strings rather than resource ids.
     */
    private DiagnosticsItemViewModel item(int titleId, String content) {
        return new DiagnosticsItemViewModel(context.getString(titleId), content);
    }
}
