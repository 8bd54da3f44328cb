/*
 * Fills a session's attendee bar from a list of connections: a sentence naming attendees, a row of
 * avatar thumbnails, and a "more" badge counting those that do not fit. setConnections clears the
 * avatars and badge, measures the space available, then picks a text format by list size. Lists
 * longer than three go through setMoreAttendee, which keeps adding attendees while isRoomAvaliable
 * reports width left. The width fields are shared state reset on each setConnections call, so the
 * space check depends on that order. A click anywhere on the bar is passed to the Listener with
 * the view's context.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.ConnectionInSession;
import com.sydato.android.util.AccountUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an already inflated bar rather than being a view itself; that bar must contain
 * attendee_names, attendee_avatars (a LinearLayout) and more with moreValue inside it.
 */
public class AttendeesBarView {
    public interface Listener {
        public void onAttendeesClick(Context context);
    }

    private final Context context;
    private final View avatarContainer;
    private final View moreView;
    private final TextView moreValue;
    private final TextView textView;
    private List<ConnectionInSession> connections;
    /**
     * Checks for null because setListener may never have been called.
     */
    private final View.OnClickListener attendeeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onAttendeesClick(view.getContext());
            }
        }
    };
    private Listener listener;

    /* Start Avatar space measurement calculation fields */
    private static final int AVATAR_SIZE_DP = 40;
    /**
     * Pixel values: avatarWidth is one 40dp avatar, totalSpace is two thirds of the display width,
     * and takenSpace is the running total used while fitting avatars.
     */
    private int avatarWidth = 0;
    private int totalSpace = 0;
    private int takenSpace = 0;

    /* End Avatar space measurement calculation fields */


    public AttendeesBarView(View view) {
        this.context = view.getContext();
        view.setOnClickListener(attendeeListener);

        textView = (TextView) view.findViewById(R.id.attendee_names);

        avatarContainer = view.findViewById(R.id.attendee_avatars);

        moreView = view.findViewById(R.id.more);
        moreValue = (TextView) moreView.findViewById(R.id.moreValue);
    }

    public List<ConnectionInSession> getConnections() {
        return connections;
    }

    /**
     * connections must not be null, since size() is called on it.
     */
    public void setConnections(List<ConnectionInSession> connections) {
        this.connections = connections;

        // An empty list only clears the text, avatars and more badge.
        int size = connections.size();

        // Clearing first keeps repeated calls from stacking avatars or leaving an old badge
        // visible.
        clearAvatars();
        moreView.setVisibility(View.GONE);

        // Must run before the switch, because it resets takenSpace, which setMoreAttendee
        // consumes.
        calculateInitialSpaceValues();

        // Example: two connections give "Ann" and "Bob" in the two-name string; five go to
        // setMoreAttendee.
        switch (size) {
            case 0:
                textView.setText("");
                break;
            case 1:
                setSingleAttendee(connections);
                break;
            case 2:
                setTwoAttendee(connections);
                break;
            case 3:
                setAllAttendee(connections);
                break;
            default:
                setMoreAttendee(connections);
                break;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // Handles setting text of only one attendee
    private void setSingleAttendee(List<ConnectionInSession> connections) {

        // The name is wrapped in <b> and passed through Html.fromHtml so that it renders bold
        // inside the localized sentence.
        textView.setText(Html.fromHtml(context.getString(R.string.SESSION_ATTENDEES_SINGLE, "<b>" + connections.get(0).getFirstName() + "</b>")));
        setAvatar(connections);
    }

    // Handles setting text of two attendees
    private void setTwoAttendee(List<ConnectionInSession> connections) {

         textView.setText(Html.fromHtml(context.getString(R.string.SESSION_ATTENDEES_OTHER, "<b>" + connections.get(0).getFirstName() + "</b>",
                "<b>" + connections.get(1).getFirstName() + "</b>")));
        setAvatar(connections);
    }

    // Handles setting text of all given attendees
    private void setAllAttendee(List<ConnectionInSession> connections) {

        int size = connections.size();

        StringBuilder sb = new StringBuilder();

        // Joins every name but the last with ", " and passes the last one separately. Example:
        // Ann, Bob, Cy gives "Ann, Bob, " and "Cy".
        for (int i = 0; i < size - 1; i++) {
            sb.append(connections.get(i).getFirstName());
            sb.append(", ");
        }

        textView.setText(context.getString(R.string.SESSION_ATTENDEES_OTHER, sb.toString(),
                connections.get(size - 1).getFirstName()));
        setAvatar(connections);
    }

    // Handles the Case of More Attendees than 3
    private void setMoreAttendee(List<ConnectionInSession> connections) {
        int size = connections.size();
        List<ConnectionInSession> displayConn = new ArrayList<ConnectionInSession>();
        StringBuilder sb = new StringBuilder();
        StringBuilder num = new StringBuilder();

        // Determine Number of Avatars We're Allowed to Display
        int i;
        // Each attendee is added before the room check, so the one that exhausts the space is
        // still shown.
        for (i = 0; i < size; i++) {
            sb.append("<b>" + connections.get(i).getFirstName() + "</b>");
            sb.append(", ");
            displayConn.add(connections.get(i));
            if(!isRoomAvaliable()){
                break;
            }
        }

        // If the loop breaks at index i, i + 1 attendees are shown and the rest are counted.
        // Example: a 1080px display gives totalSpace 720; avatarWidth 120 and a measured message
        // of 200 start takenSpace at 320; checks leave 280, 160, then 40 free, so the loop breaks
        // at i = 2 and six connections give moreNum 6 - 2 - 1 = 3. A finished loop leaves i = size
        // and moreNum -1.
        int moreNum = connections.size() - i - 1;
        num.append("<b>" + moreNum + "</b>");

        // If All Attendees Fit Print Them All, Otherwise Print X More
        if(moreNum <= 0){
            // moreNum is 0 or -1 only when every connection was added, so displayConn holds the
            // whole list here.
            setAllAttendee(displayConn);
        }
        else {
            moreView.setVisibility(View.VISIBLE);
            // The badge shows just the count of attendees left out.
            moreValue.setText(Html.fromHtml(String.valueOf(moreNum)));

            // The sentence lists the bold names that fit, followed by the bold count of the rest.
            textView.setText(Html.fromHtml(context.getString(R.string.SESSION_ATTENDEES_MORE_OTHERS, sb.toString(),
                    num.toString())));
            setAvatar(displayConn);
        }
    }

    // Handles setting Avatar images
    private void setAvatar(List<ConnectionInSession> connections) {

        // Inflate Avatar Item for each connection and set their photo
        for ( ConnectionInSession conn : connections ){
            // Each avatar is inflated with no parent and then appended to the container, so the
            // order matches the list order.
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_avatar, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            AccountUtil.setAvatarThumbnail(context, imageView, conn.getAvatarUrl(), conn.getFirstName(), true);

            ((LinearLayout) avatarContainer).addView(view);
        }
    }

    // Remove all Preset Avatars
    private void clearAvatars(){

        ((LinearLayout) avatarContainer).removeAllViews();
    }

    // Get Initial Width for Managing Space of Avatar display
    private void calculateInitialSpaceValues(){

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Integer math, so a 1080px display gives 1080 * 2 / 3 = 720.
        totalSpace = (display.getWidth() * 2 / 3);

        // Converts 40dp to pixels for this display; at density 3 that is 120.
        avatarWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                AVATAR_SIZE_DP, context.getResources().getDisplayMetrics());

        Paint p = new Paint();
        // Measures the raw format string with a default Paint, not with the TextView's paint, so
        // this is only an estimate of the message width.
        int messageSize = (int)p.measureText(context.getString(R.string.SESSION_ATTENDEES_MORE_OTHERS));

        // The starting total reserves room for one avatar plus the message.
        takenSpace = avatarWidth + messageSize;
    }

    /**
     * Not a pure check: each call uses up one more avatar width before testing whether more than
     * one avatar width is still free, so calls outside the fitting loop would shift later results.
     */
    private boolean isRoomAvaliable(){
        takenSpace += avatarWidth;

        if((totalSpace - takenSpace) > avatarWidth){
            return true;
        }

        return false;
    }




}
