/*
 * Shows one RSS item's details from its fragment arguments. onCreateView wraps the layout, copies
 * the extras into the view and into the description and encoding fields, and then loads the
 * description as the body. That order matters, because loadData reads both fields that
 * getExtrasAndSetFields fills in.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.ui.view.RssInfoFragmentView;

import java.util.Date;

public class RssInfoFragment extends Fragment {

    private RssInfoFragmentView fragmentView;
    private String description;
    private String encoding = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rssInfo = inflater.inflate(R.layout.fragment_rss_info, container, false);
        fragmentView = new RssInfoFragmentView(rssInfo);
        getExtrasAndSetFields();
        loadData();
        return rssInfo;
    }

    private void loadData() {
        // A missing or empty encoding falls back to UTF-8. For example, an item sent with encoding
        // "" is loaded as UTF-8.
        if (encoding == null || encoding.isEmpty()) {
            encoding = "UTF-8";
        }
        fragmentView.loadData(description, encoding);
    }

    private void getExtrasAndSetFields() {
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("link")) {
                fragmentView.setMoreClickListener(extras.getString("link"));
            }
            if (extras.containsKey("pubDate")) {
                // "pubDate" holds a Date, as put there by RssFragment. Only its time of day is
                // shown, formatted by DateFormat.getTimeFormat to follow the device's 12/24-hour
                // setting.
                Date pubDate = (Date) extras.get("pubDate");
                String time = DateFormat.getTimeFormat(getActivity()).format(pubDate.getTime());
                fragmentView.setTime(time);
            } else {
                // Without a "pubDate", the "date" string is shown as is, and it may be null if
                // that key is also absent.
                String date = extras.getString("date");
                fragmentView.setTime(date);
            }
            if (extras.containsKey("description")) {
                description = extras.getString("description");
            }
            if (extras.containsKey("title")) {
                fragmentView.setTitle(extras.getString("title"));
            }
            if (extras.containsKey("encoding")) {
                encoding = extras.getString("encoding");
            }
        }
    }
}
