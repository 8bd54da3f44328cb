/*
 * Dialog that lets the user choose which schedule tracks to show. Before the view is built, the
 * caller passes in the guide, the list of track ids and the currently checked tracks through
 * setters. onCreateView turns these into a ScheduleTrackFilterAdapter, and getCheckedTracks later
 * reads the selection back from that adapter.
 */
package com.sydato.android.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.ui.adapter.ScheduleTrackFilterAdapter;
import com.sydato.android.util.Guide;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScheduleTrackFilterDialogFragment extends YesNoDialogFragment {

    public static final String FRAGMENT_TAG = "FRAGMENT_TRACK_FILTER";

    private ListView listView;
    private ScheduleTrackFilterAdapter adapter;

    private Guide guide;
    private Set<Long> checkedTrackIds;
    private List<Long> trackIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the setter-supplied fields across configuration changes,
        // because they are not stored in the arguments.
        setRetainInstance(true);
    }

    @Override
    public int getTitle() {
        return R.string.TRACK_FILTER;
    }

    @Override
    public int getPositiveText() {
        return R.string.DONE;
    }

    @Override
    public int getNegativeText() {
        return R.string.CLEAR_ALL_TRACKS;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // no-op
    }

    @Override
    public int getLayout() {
        return R.layout.track_filter_dialog;
    }

    @Override
    public void onCreateView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        // guide, trackIds and checkedTrackIds must be set before this runs, because the adapter
        // reads them here.
        adapter = new ScheduleTrackFilterAdapter(getActivity(), guide, trackIds, checkedTrackIds);
        listView.setAdapter(adapter);
    }

    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    public void setCheckedTracks(Set<GuideTrack> checkedTracks) {
        // A null set gives an empty id set, so no track starts checked.
        checkedTrackIds = new HashSet<>();
        if (checkedTracks != null) {
            for (GuideTrack track : checkedTracks) {
                checkedTrackIds.add(track.getId());
            }
        }
    }

    public void setTrackIds(List<Long> trackIds) {
        this.trackIds = trackIds;
    }

    public Set<GuideTrack> getCheckedTracks() {
        // Works only after onCreateView has created the adapter.
        return adapter.getCheckedTracks();
    }

}
