/*
 * Opens a tour's map for a result and forwards every activity lifecycle call to the
 * TourFullscreenMapView found in onCreate. start puts the guide parameters and the tour id into
 * the intent. The Up button only finishes, setting no result here. mapView is assigned in
 * onCreate, and every later lifecycle method relies on it being non-null.
 */
package com.sydato.android.app.activity.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.GuideParams;

/**
 * Full-screen map of a tour. Skipping to a stop there finishes it with RESULT_OK, which the
 * navigation screen handles as request code 10.
 */
public class TourFullscreenMapActivity extends ObservableActivity {

    public static final int REQUEST_CODE = 10;

    private TourFullscreenMapView mapView;

    public static void start(Activity activity, long guideId, long tourId) {
        Intent intent = new Intent(activity, TourFullscreenMapActivity.class);
        // The cast keeps only the low 32 bits, so a guide id above Integer.MAX_VALUE arrives
        // changed.
        new GuideParams((int) guideId).setAsExtras(intent);
        // TourMapView reads the tour id from the "id" extra.
        intent.putExtra("id", tourId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tour_fullscreen_map);
        mapView = (TourFullscreenMapView) findViewById(R.id.mapView);
        // A MapView only draws when the activity's lifecycle is forwarded to it.
        mapView.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused and destroyed before the activity, the reverse of start-up order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
