/*
 * Lists a guide's tracks with checkboxes and records which ones the user has ticked. The
 * constructor loads either every track or only the given ids, then seeds the checked set from
 * saved ids. Because row views are recycled, each checkbox is mapped to the track it currently
 * shows. One shared listener looks up that map to add or remove the track from the checked set,
 * which getCheckedTracks hands to the caller.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.TrackView;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.util.Guide;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleTrackFilterAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<GuideTrack> tracks = new ArrayList<>();
    private Set<GuideTrack> checkedTracks;
    private Map<CompoundButton, GuideTrack> checkboxToTrackMap = new HashMap<>();
    private Handler handler = new Handler();

    /**
     * A null or empty filteredTrackIds means no filter, so all tracks are loaded.
     * savedCheckedTrackIds may be null, which leaves nothing checked.
     */
    public ScheduleTrackFilterAdapter(Context context, Guide guide, List<Long> filteredTrackIds, Set<Long> savedCheckedTrackIds) {
        GuideTrackDao trackDao = guide.getDatabase(context).getSession().getGuideTrackDao();
        if (filteredTrackIds == null || filteredTrackIds.isEmpty()) {
            tracks = trackDao.loadAll();
        } else {
            tracks = loadTracks(trackDao, filteredTrackIds);
        }
        this.inflater = LayoutInflater.from(context);
        this.checkedTracks = new HashSet<>();
        if (savedCheckedTrackIds != null) {
            // Checked state is held as GuideTrack objects, so saved ids are matched only against
            // the tracks loaded here; ids of tracks outside the filter are dropped.
            for (GuideTrack track : tracks) {
                if (savedCheckedTrackIds.contains(track.getId())) {
                    checkedTracks.add(track);
                }
            }
        }
    }

    /**
     * Ids that no longer resolve to a track are skipped, so the result can be shorter than
     * trackIds while keeping their order.
     */
    private List<GuideTrack> loadTracks(GuideTrackDao dao, List<Long> trackIds) {
        List<GuideTrack> rtn = new ArrayList<>();
        for (Long trackId : trackIds) {
            GuideTrack track = dao.load(trackId);
            if (track != null) {
                rtn.add(track);
            }
        }
        return rtn;
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public GuideTrack getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * Returns the adapter's own set, so it reflects later checkbox changes.
     */
    public Set<GuideTrack> getCheckedTracks() {
        return checkedTracks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rtnView = convertView != null ? convertView : createView(parent);
        ItemView itemView = (ItemView) rtnView.getTag();
        bindView(position, itemView);
        return rtnView;
    }

    private void bindView(int position, ItemView itemView) {
        final GuideTrack track = getItem(position);
        itemView.setTrack(track);
        // The map must point at the new track before setChecked runs, because setChecked can fire
        // checkboxListener, which looks the track up by checkbox. With the old entry still in
        // place, a recycled row would move its checked state onto the track it showed before.
        checkboxToTrackMap.put(itemView.checkBox, track);
        // The value comes from checkedTracks, so any listener call it triggers only re-adds or
        // re-removes the same track and leaves the set unchanged.
        itemView.checkBox.setChecked(isTrackChecked(track));
    }

    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.schedule_filter_item, parent, false);
        view.setTag(new ItemView(view));
        return view;
    }

    private boolean isTrackChecked(GuideTrack track) {
        return checkedTracks.contains(track);
    }

    private class ItemView {
        public final CheckBox checkBox;
        protected final ImageView trackCircle;
        protected final TextView trackName;

        private ItemView(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(checkboxListener);
            trackCircle = (ImageView) view.findViewById(R.id.trackCircle);
            trackName = (TextView) view.findViewById(R.id.filter);
            // Tapping anywhere on the row toggles the checkbox, which in turn runs
            // checkboxListener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }

        protected void setTrack(GuideTrack track) {
            trackName.setText(track.getName());
            // MULTIPLY tints the circle image with the track's colour.
            int color = TrackView.getColor(track);
            trackCircle.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean toChecked) {
            GuideTrack track = checkboxToTrackMap.get(compoundButton);
            // A checkbox that has not yet been bound to a track is ignored.
            if (track != null) {
                if (toChecked) {
                    checkedTracks.add(track);
                } else {
                    checkedTracks.remove(track);
                }
            }
        }
    };

}
