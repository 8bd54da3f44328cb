/*
 * Diagnostics screen. onCreate reads build, version and device details from DiagnosticsModel and
 * writes each into a DiagnosticsFragmentView over the container layout. The options menu holds a
 * single share action, which hands this activity to DiagnosticsReportCreator to send the report.
 * The up arrow closes the screen.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.DiagnosticsReportCreator;
import com.sydato.android.model.DiagnosticsModel;
import com.sydato.android.ui.view.DiagnosticsFragmentView;

/**
 * The hidden diagnostics screen: app, build and device details above the guides on the device;
 * the share action mails them as a zipped report.
 */
public class DiagnosticsActivity extends ObservableActivity {

    /**
     * Menu.FIRST is the lowest id for app entries; onOptionsItemSelected compares the chosen item
     * against it.
     */
    private static final int MENU_SHARE = Menu.FIRST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics);
        ActionBar actionBar = getSupportActionBar();
        // Some themes have no action bar, so the up arrow is set only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        DiagnosticsModel model = new DiagnosticsModel(this);
        DiagnosticsFragmentView view = new DiagnosticsFragmentView(findViewById(R.id.container));
        view.setBuildnumber(model.getVersionNumber());
        view.setCommitHash(model.getCommitHash());
        view.setVersionCode(model.getVersionCode());
        view.setOsVersion(model.getOsVersion());
        view.setDeviceModel(model.getDeviceModel());
        view.setManufacturer(model.getManufacturer());
        view.setScreenDensityView(model.getScreenDensityName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem share = menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.SHARE).setIcon(R.drawable.ic_action_share);
        // IF_ROOM puts share on the bar when there is space and in the overflow otherwise.
        MenuItemCompat.setShowAsAction(share, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        // Calling super keeps any entries the base class adds.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            new DiagnosticsReportCreator(this).sendReport(this);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
