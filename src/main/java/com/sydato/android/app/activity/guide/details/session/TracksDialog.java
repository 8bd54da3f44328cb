/*
 * A dialog that lists every coloured track of one event. Its arguments hold only the guide id and
 * event id, so it can be recreated. onCreateView reloads the event from that guide's session,
 * inflates one TrackView per track and sets itself as their listener, so choosing a track closes
 * the dialog.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.Util;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;

public class TracksDialog extends DialogFragment implements TrackView.Listener {

    private Dialog dialog;

    /**
     * Stores the ids under "guideId" and "id", the keys onCreateView reads back.
     */
    public static TracksDialog create(long guideId, long id) {
        TracksDialog dialog = new TracksDialog();

        Bundle args = new Bundle();
        args.putLong("guideId", guideId);
        args.putLong("id", id);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(GuideTrack track) {
        dialog.dismiss();
        dialog = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);

        // Android requires window features to be requested before content is set, so this must
        // happen here. The transparent background leaves the look to the inflated layout.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        long guideId = args.getLong("guideId");
        long id = args.getLong("id");

        // get event
        DaoSession session = Persistence.GUIDE_SESSION.get(guideId);
        GuideEvent event = session.getGuideEventDao().load(id);

        // get tracks
        List<GuideTrack> guideTracks = ScheduleUtil.getColoredTracks(event, Persistence.GUIDE_SESSION.get(guideId).getGuideTrackDao());

        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.view_details_trackdialog, container, false);

        // add tracks
        List<TrackView> trackViews = Util.setTracks(inflater, result, guideTracks, R.layout.view_details_trackdialog_track);
        // Each track view reports clicks back to onClick here, which closes the dialog.
        for (TrackView trackView : trackViews) trackView.setListener(this);

        return result;
    }

}
