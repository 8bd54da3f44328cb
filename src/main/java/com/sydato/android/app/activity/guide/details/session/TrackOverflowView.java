/*
 * The trailing chip of a TracksView that shows how many tracks did not fit. Clicking it opens a
 * TracksDialog that lists all of the current item's tracks.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.DetailsContext;

public class TrackOverflowView extends LinearLayout implements View.OnClickListener {

    private TextView textView;

    /**
     * Formats MORE_TRACKS with the count. textView is only found in onFinishInflate, so this must
     * not run before inflation has finished.
     */
    public void setNumMoreTracks(int numMoreTracks) {
        String text = getContext().getString(R.string.MORE_TRACKS, numMoreTracks);
        textView.setText(text);
    }

    @Override
    public void onClick(View v) {
        // The view's context must be a DetailsContext whose base context is a FragmentActivity.
        DetailsContext context = (DetailsContext)getContext();
        FragmentActivity activity = (FragmentActivity) context.getBaseContext();

        // Only the guide id and item id go into the dialog, which loads the event and its tracks
        // itself.
        TracksDialog dialog = TracksDialog.create(context.guide.getId(), context.getId());
        dialog.show(activity.getSupportFragmentManager(), "TRACKS DIALOG");
    }

    public TrackOverflowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textView = (TextView) findViewById(R.id.text);

        // Force icon color
        ImageView icon = (ImageView) findViewById(R.id.icon);
        // Multiplies the icon by a fixed opaque ARGB colour, so the icon colour does not depend on
        // the theme.
        icon.setColorFilter(0xFFCCCCCC, PorterDuff.Mode.MULTIPLY);
    }

}
