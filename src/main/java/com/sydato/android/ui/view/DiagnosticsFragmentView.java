/*
 * Drives a diagnostics screen: a list of guides topped by an inflated header of labelled rows for
 * build, device and screen details. The constructor finds the list, inflates and attaches the
 * header, finds each header row and then sets a new guide adapter. Each public setter fills one
 * header row with a fixed label and the given value. Below Honeycomb, long-pressing a value copies
 * it to the clipboard.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.ui.adapter.DiagnosticsGuideAdapter;
import com.sydato.android.util.ApiLevel;

public class DiagnosticsFragmentView {

    private View view;

    //Top section views (build number ect...)
    private View buildnumberView;
    private View commitHashView;
    private View versionCodeView;
    private View osversionView;
    private View deviceModelView;
    private View manufacturerView;
    private View screenDensityView;

    private ListView listGuidesView;
    private View headerHolderView;

    private DiagnosticsGuideAdapter adapter;

    public DiagnosticsFragmentView(View view) {
        this.view = view;
        // This must run before the adapter is set, because it calls addHeaderView, and older
        // ListView versions accept headers only before setAdapter.
        this.initViews(view);
        this.adapter = new DiagnosticsGuideAdapter(view.getContext());
        this.setListGuidesView(adapter);
    }

    private void initViews(View v) {
        listGuidesView = (ListView) v.findViewById(R.id.list_guides);
        // getHeader sets headerHolderView as a side effect, and initHeader reads that field on the
        // next line, so the order of these two calls matters.
        getHeader(v.getContext());
        initHeader(this.headerHolderView);
    }

    private void initHeader(View header) {
        buildnumberView   = header.findViewById(R.id.item_buildnumber);
        commitHashView    = header.findViewById(R.id.item_commitHash);
        versionCodeView   = header.findViewById(R.id.item_versionCode);
        osversionView     = header.findViewById(R.id.item_osversion);
        deviceModelView   = header.findViewById(R.id.item_devicemodel);
        manufacturerView  = header.findViewById(R.id.item_manufacturer);
        screenDensityView = header.findViewById(R.id.item_screendesity);
    }

    private void getHeader(Context c) {
        LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the ListView takes it over as a header view.
        headerHolderView = li.inflate(R.layout.diagnostics_header, null);

        listGuidesView.addHeaderView(headerHolderView);
    }

    /**
     * The row's title and data TextViews are found inside the given row. tv is reused, so the copy
     * listener goes only on the data view.
     */
    private void setItem(View item, String title, String data) {
        TextView tv = null;

        tv = (TextView) item.findViewById(R.id.diagitem_title);
        tv.setText(title);

        tv = (TextView) item.findViewById(R.id.diagitem_data);
        tv.setText(data);

        // Honeycomb is API level 11.
        if (ApiLevel.below(Build.VERSION_CODES.HONEYCOMB)) {
            enableCopyPasteLegacy(tv);
        }
    }

    /*
     * Restores long-press copy to clipboard on API levels below 11.
     * */
    private void enableCopyPasteLegacy(final TextView tv) {
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Uses android.text.ClipboardManager, the clipboard class available on these older
                // API levels. Returning true consumes the long press.
                ClipboardManager cm = (ClipboardManager) arg0.getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(tv.getText());
                return true;
            }
        });
    }

    /**
     * Every setter pairs a label string resource with the passed value. All header rows exist once
     * the constructor returns, so the setters can be called in any order.
     */
    public void setBuildnumber(String buildnumber) {
        this.setItem(buildnumberView, view.getContext().getString(R.string.VERSION), buildnumber);
    }

    public void setCommitHash(String commitHash) {
        this.setItem(commitHashView, view.getContext().getString(R.string.COMMIT_HASH), commitHash);
    }

    public void setVersionCode(String versionCode) {
        this.setItem(versionCodeView, view.getContext().getString(R.string.VERSION_CODE), versionCode);
    }

    public void setOsVersion(String osVersion) {
        this.setItem(osversionView, view.getContext().getString(R.string.ANDROID_OS), osVersion);
    }

    public void setDeviceModel(String deviceModel) {
        this.setItem(deviceModelView, view.getContext().getString(R.string.MODEL), deviceModel);
    }

    public void setManufacturer(String manufacturer) {
        this.setItem(manufacturerView, view.getContext().getString(R.string.MANUFACTURER), manufacturer);
    }

    public void setScreenDensityView(String density) {
        this.setItem(screenDensityView, view.getContext().getString(R.string.SCREEN_DENSITY), density);
    }

    /**
     * Public so the DiagnosticsGuideAdapter made in the constructor can be replaced by another
     * adapter.
     */
    public void setListGuidesView(BaseAdapter adapter) {
        this.listGuidesView.setAdapter(adapter);
    }
}
