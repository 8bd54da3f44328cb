/*
 * Hosts the tour overview inside a fragment. onCreateView inflates it while the activity's intent
 * briefly carries the fragment's arguments, then keeps its TourOverviewMapView and forwards each
 * lifecycle call to it. mapView is null outside the view's lifetime, so every forward checks it
 * first.
 */
package com.sydato.android.app.activity.tour;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ModuleFragment;

/**
 * Tour overview screen. TourOverviewContainerView does the work; this fragment inflates it and
 * forwards the lifecycle to its map, which a MapView needs.
 */
public class TourFragment extends ModuleFragment {

    private TourOverviewMapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The overview's views read the guide and tour id from the activity's intent as they inflate.
        // In a guide's screen that intent lacks them, so it carries this fragment's arguments meanwhile.
        Intent intent = getActivity().getIntent();
        // new Intent(intent) copies the extras, so the activity's own intent is left unchanged and
        // is put back right after the inflate.
        if (getArguments() != null) getActivity().setIntent(new Intent(intent).putExtras(getArguments()));
        View view = inflater.inflate(R.layout.view_tour_overview, container, false);
        getActivity().setIntent(intent);
        mapView = (TourOverviewMapView) view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map pauses before the fragment does, the reverse of the order in onResume.
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) mapView.onDestroy();
        // Cleared so lifecycle calls arriving after the view is gone skip the destroyed map.
        mapView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }
}
