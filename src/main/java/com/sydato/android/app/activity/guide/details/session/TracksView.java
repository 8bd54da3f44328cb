/*
 * A row of track chips that ends with a TrackOverflowView. setTracks fills the row through
 * Util.setTracks, appends the overflow chip and calls doOverflow. onOverflow then receives the
 * overflow view with the visible and hidden lists and writes the hidden count into it. In the
 * layout editor, five test tracks are shown instead of data from the database.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.Util;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.ui.view.OverflowLayout;
import com.sydato.android.util.ScheduleUtil;

import java.util.Arrays;
import java.util.List;

public class TracksView extends OverflowLayout {

    private final LayoutInflater inflater;

    public void setTracks(List<GuideTrack> tracks) {
        // add tracks
        Util.setTracks(inflater, this, tracks, R.layout.view_track);

        // add overflow view
        TrackOverflowView overflowView = (TrackOverflowView) inflater.inflate(R.layout.view_track_overflow, this, false);
        // A starting count, which onOverflow overwrites with the real number of hidden tracks when
        // it is called.
        overflowView.setNumMoreTracks(100);
        addView(overflowView);

        // handle overflow
        doOverflow();
    }

    public TracksView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * If two tracks end up in the hidden list, the chip shows MORE_TRACKS formatted with 2.
     */
    @Override
    protected void onOverflow(View overflow, List<View> visible, List<View> hidden) {
        TrackOverflowView overflowView = (TrackOverflowView) overflow;
        overflowView.setNumMoreTracks(hidden.size());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Edit mode is the layout editor preview, which has no SessionDetailsContext or database,
        // so fixed test tracks are used.
        if (isInEditMode()) setTracks(Arrays.asList(Util.testTrack("Track 1"),
                Util.testTrack("Track 2"),
                Util.testTrack("Track 3"),
                Util.testTrack("Track 4"),
                Util.testTrack("Track 5")));
        else {
            // Outside edit mode, the context must be a SessionDetailsContext, whose session and
            // guide id select the tracks to show.
            SessionDetailsContext context = (SessionDetailsContext)getContext();
            List<GuideTrack> tracks = ScheduleUtil.getColoredTracks(context.session, Persistence.GUIDE_SESSION.get(context.guide.getId()).getGuideTrackDao());
            setTracks(tracks);
        }
    }

}
