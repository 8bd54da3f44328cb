/*
 * Renders a single Link as a clickable row with an optional image and subtitle, and opens the
 * link's target URI when tapped. Instances come only from inflate, which adds the row to its
 * parent; the constructor wires the click listener.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.LinkLauncher;
import com.sydato.android.controller.urilauncher.UriLauncher;

public class LinkView implements View.OnClickListener {
    public static LinkView inflate(LayoutInflater inflater, ViewGroup root) {
        View view = inflater.inflate(R.layout.view_details_link, root, false);
        root.addView(view);
        return new LinkView(view);
    }

    /**
     * Google+ URLs go to the native handler when Build allows it. Other links open through the
     * intent that UriLauncher builds, with the link title passed as the "title" extra. A link with
     * no target URI does nothing on tap.
     */
    @Override
    public void onClick(View v) {
        if (Build.isNativeGooglePlusURL(v.getContext()) && LinkLauncher.isGooglePlusUrl(link.getGbUri())) {
            LinkLauncher.launchGooglePlus(v.getContext(), link.getGbUri());
        } else if (link.hasGbUri()) {
            Intent intent = UriLauncher.getIntent(link.getGbUri(), v.getContext());
            intent.putExtra("title", link.getTitle());
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Set by setLink and read by onClick, so setLink must be called before the row can be tapped.
     */
    private Link link;
    private final ImageView image;
    private final TextView title;
    private final TextView subtitle;
    private final View bottomSeperator;

    /**
     * Rows whose position is BOTTOM or SOLO hide the separator, so the last row of a group ends
     * without one.
     */
    public void setLink(Link link) {
        this.link = link;
        image.setVisibility(link.hasImage() ? View.VISIBLE : View.GONE);
        image.setImageURI(link.getImage());
        title.setText(link.getTitle());
        subtitle.setVisibility(link.hasSubtitle() ? View.VISIBLE : View.GONE);
        subtitle.setText(link.getSubtitle());
        if (link.getPosition() == Link.BOTTOM || link.getPosition() == Link.SOLO) {
            bottomSeperator.setVisibility(View.GONE);
        }
    }

    private LinkView(View top) {
        this.image = (ImageView) top.findViewById(R.id.linkedObjImage);
        this.title = (TextView) top.findViewById(R.id.linkedObjTitle);
        this.subtitle = (TextView) top.findViewById(R.id.linkedObjSubTitle);
        top.setOnClickListener(this);
        this.bottomSeperator = top.findViewById(R.id.bottomSeperator);
    }
}
