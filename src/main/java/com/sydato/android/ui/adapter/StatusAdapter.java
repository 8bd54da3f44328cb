/*
 * Shows Twitter statuses in a list, each row displaying the author's name, the text, a relative
 * age and the profile picture loaded through Picasso. Rows are inflated once and reused through a
 * StatusView holder kept in the view's tag.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.squareup.picasso.Picasso;

import java.util.Date;

import twitter4j.Status;

public class StatusAdapter extends ArrayAdapter<Status> {
    private final LayoutInflater inflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rtnView = convertView != null ? convertView : createView(parent);
        StatusView statusView = (StatusView) rtnView.getTag();
        bindView(getItem(position), statusView);
        return rtnView;
    }

    private void bindView(Status status, StatusView statusView) {
        statusView.name.setText(status.getUser().getName());
        statusView.text.setText(status.getText());
        statusView.date.setText(getDateString(status));
        bindImage(status.getUser().getProfileImageURL(), statusView.image);
    }

    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.twitter_row, parent, false);
        // The StatusView constructor stores itself as the view's tag, so the object it returns
        // does not need to be kept here.
        new StatusView(view);
        return view;
    }

    private void bindImage(String imageUri, ImageView imageView) {
        Picasso.with(imageView.getContext()).load(imageUri).into(imageView);
    }

    public StatusAdapter(Context context) {
        // getView inflates its own row layout, so it never uses the resource id passed to
        // ArrayAdapter.
        super(context, -1);
        inflater = LayoutInflater.from(context);
    }

    private static String getDateString(Status status)
    {
        // Age is measured against the current clock with one-second resolution and shown in
        // abbreviated form. For example, a status created 90 seconds ago reads as one minute ago.
        return DateUtils.getRelativeTimeSpanString(status.getCreatedAt().getTime(), new Date().getTime(), 1000 /* DateUtils.SECOND_IN_MILLIS */, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    public static class StatusView {
        public final ImageView image;
        public final TextView name;
        public final TextView text;
        public final TextView date;

        public StatusView(View view) {
            image = (ImageView) view.findViewById(R.id.tweet_image);
            name = (TextView) view.findViewById(R.id.tweet_name);
            text = (TextView) view.findViewById(R.id.tweet_text);
            date = (TextView) view.findViewById(R.id.tweet_date);
            view.setTag(this);
        }
    }

}
