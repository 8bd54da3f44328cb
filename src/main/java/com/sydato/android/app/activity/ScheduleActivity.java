/*
 * Schedule module screen. start opens it for one track of the guide in GlobalsUtil.GUIDE_ID,
 * passing the guide parameters and the track id as a string. makeFragment copies all extras into
 * the ScheduleContainerFragment arguments and adds the title that ScheduleUtil.setTitle put on the
 * action bar.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.ScheduleContainerFragment;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ScheduleUtil;

/**
 * Schedule module screen: hosts the paged schedule with the intent's parameters (track, tracks,
 * filterMode, startDate, ...).
 */
public class ScheduleActivity extends SingleFragmentModuleActivity {

    /**
     * Opens the schedule of the open guide filtered to one track.
     */
    public static void start(Context context, GuideTrack track) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        new GuideParams((int) GlobalsUtil.GUIDE_ID).setAsExtras(intent);
        intent.putExtra("track", String.valueOf(track.getId()));
        // Starting an activity from a context that is not an activity needs the new task flag.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected Fragment makeFragment() {
        // The title chosen here (title extra, matching menu item, or default) goes to the fragment,
        // which sets the action bar itself.
        ScheduleUtil.setTitle(this);
        // The extras are copied, so adding the title leaves the intent's own extras unchanged.
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        arguments.putString("title", String.valueOf(getSupportActionBar().getTitle()));

        Fragment fragment = new ScheduleContainerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
