/*
 * A chip for one GuideTrack, showing its name and an icon tinted with the track's hex colour. A
 * click opens ScheduleActivity for that track and then tells the optional listener.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.guide.GuideTrack;

public class TrackView extends RelativeLayout implements View.OnClickListener {

    private ImageView iconView;
    private TextView nameView;

    private GuideTrack track;
    private Listener listener;

    /**
     * Parses the track's hex string, so "#FF0000" gives opaque red. Any exception while parsing
     * gives transparent instead of failing the bind.
     */
    public static int getColor(GuideTrack track) {
        try {
            return Color.parseColor(track.getHexValue());
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * findViewById runs in onFinishInflate, so bind must come after inflation. It also sets the
     * track that onClick later passes on.
     */
    public void bind(GuideTrack track) {
        this.track = track;

        int color = getColor(track);

        nameView.setText(track.getName());

        iconView.setColorFilter(null);
        iconView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The schedule opens first, and only then is the listener told. TracksDialog uses that
        // listener call to dismiss itself.
        ScheduleActivity.start(getContext(), track);
        if (listener != null) listener.onClick(track);
    }

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = (ImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the offered width but switches the mode to UNSPECIFIED, so the children are
        // measured at their natural width without being held to the parent's limit.
        int allowedWidth = MeasureSpec.getSize(widthMeasureSpec);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(allowedWidth, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface Listener {
        void onClick(GuideTrack track);
    }

}
