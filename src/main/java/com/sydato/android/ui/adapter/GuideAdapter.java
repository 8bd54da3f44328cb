/*
 * Shows every guide in the global GuideSet as a card, reading the set's size and entries on each
 * call so the list tracks it. A guide still downloading gets a progress bar and busy indicator
 * with placeholder images; a downloaded guide gets its cover and logo from its local bundle files
 * plus optional date and location lines. Each card's Row holder is stored as the view's tag and
 * also wires the card's delete button, which acts on whatever guide the row currently holds.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.network.DeleteGuide;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideDownloading;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.Util;
import com.squareup.picasso.Picasso;

public class GuideAdapter extends BaseAdapter {

    private final Context context;

    public GuideAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return GuideSet.get().size();
    }

    @Override
    public Guide getItem(int position) {
        return GuideSet.get().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with a guide when the GuideSet changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = (convertView != null) ? convertView : newView(parent);
        Guide guide = getItem(position);
        Row row = (Row) result.getTag();
        // Updating row.guide on every bind matters because the delete listener reads it at click
        // time; a recycled card would otherwise delete the guide it showed before.
        row.guide = guide;
        bindView(row, guide);

        return result;
    }

    private View newView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.guide_card_row, parent, false);
        Row.set(view, this);

        return view;
    }

    private void bindView(Row row, Guide guide) {
        if (guide == null) return;

        row.title.setText(guide.getName());

        // The downloading state is chosen by the runtime type of the Guide, not by a flag.
        if (guide instanceof GuideDownloading) {
            showGuideDownloading((GuideDownloading) guide, row);
        } else {
            GuideSummary guideSummary = guide.getSummary();
            showDownloadedGuide(guideSummary, row);
        }
    }

    public void showDownloadedGuide(GuideSummary guideSummary, Row row) {
        // The bundle is looked up by product identifier and supplies the cover and logo file URIs.
        GuideBundle guideBundle = GuideBundleFactory.get(guideSummary.productIdentifier, context);
        row.progress.setVisibility(View.GONE);
        // Date is made visible here and hidden again by hideDate when there is no start date;
        // location is set in both branches below, so every field the downloading state left
        // INVISIBLE is restored.
        row.date.setVisibility(View.VISIBLE);
        row.busyIndicator.setVisibility(View.INVISIBLE);

        setGuideCover(row.cover, guideBundle);

        setLogo(row.icon, guideBundle);

        if (guideSummary.hasStartDate()) {
            showDate(guideSummary, row);
        } else {
            hideDate(row);
        }
        if (guideSummary.location.hasCityOrState()) {
            showLocation(guideSummary, row);
        } else {
            hideLocation(row);
        }
    }

    private void showLocation(GuideSummary guideSummary, Row row) {
        row.location.setVisibility(View.VISIBLE);
        row.location.setText(guideSummary.location.getCityStateString());
    }

    private void showDate(GuideSummary guideSummary, Row row) {
        row.date.setVisibility(View.VISIBLE);
        row.date.setText(makeDateString(guideSummary));
    }

    private void hideLocation(Row row) {
        row.location.setVisibility(View.GONE);
    }

    private void hideDate(Row row) {
        row.date.setVisibility(View.GONE);
    }

    private String makeDateString(GuideSummary guideSummary) {
        // With an end date this formats a range, otherwise just the start; callers reach it only
        // when hasStartDate is true.
        return guideSummary.hasEndDate()
                ? DateUtil.formatDateRange(context.getApplicationContext(), guideSummary.startDate, guideSummary.endDate)
                : DateUtil.formatDateTime(context.getApplicationContext(), guideSummary.startDate);
    }

    public void showGuideDownloading(GuideDownloading downloading, Row row) {
        row.progress.setVisibility(View.VISIBLE);
        row.busyIndicator.setVisibility(View.VISIBLE);
        row.cover.setImageDrawable(null);
        row.icon.setImageResource(R.drawable.guide_icon_placeholder_row);
        // INVISIBLE rather than GONE keeps the text lines' space, so the card height does not
        // change while downloading.
        row.date.setVisibility(View.INVISIBLE);
        row.location.setVisibility(View.INVISIBLE);
        // Max is the download's size and progress its downloaded amount, so a size of 200 with 50
        // downloaded shows a quarter-filled bar.
        row.progress.setMax(downloading.getSize());
        row.progress.setProgress(downloading.getDownloaded());
    }

    private void setGuideCover(ImageView mainGuideImage, GuideBundle guideBundle) {
        Picasso.with(context.getApplicationContext()).
                load(guideBundle.getFileUri("expo-main.png")).
                placeholder(null).
                into(mainGuideImage);
    }

    private void setLogo(ImageView logo, GuideBundle guideBundle) {
        Picasso.with(context.getApplicationContext()).
                load(guideBundle.getFileUri("logo.png")).
                placeholder(R.drawable.guide_icon_placeholder_row).
                into(logo);
    }

    public static class Row {
        public Guide guide;

        public final TextView title;
        public final TextView date;
        public final TextView location;
        public final ImageView icon;
        public final ImageView cover;
        public final ProgressBar progress;
        public final View busyIndicator;

        public static void set(View view, GuideAdapter adapter) {
            // the row attaches itself to the view as its tag
            new Row(view, adapter);
        }

        private Row(View view, GuideAdapter adapter) {
            title = (TextView) view.findViewById(R.id.guideTitle);
            date = (TextView) view.findViewById(R.id.guideDate);
            location = (TextView) view.findViewById(R.id.guideLocation);
            icon = (ImageView) view.findViewById(R.id.guideImage);
            cover = (ImageView) view.findViewById(R.id.guide_cover);
            progress = (ProgressBar) view.findViewById(R.id.downloadProgress);
            busyIndicator = view.findViewById(R.id.busyIndicator);

            setupDeleteButton(view);

            view.setTag(this);
        }

        private void setupDeleteButton(View view) {
            View deleteView = view.findViewById(R.id.delete_guide);

            // The delete button's touch area is grown by the delete_button_expand_by dimension, in
            // pixels, beyond its drawn size.
            Util.increaseTouchableArea(deleteView,
                    view.getContext().getResources().getDimensionPixelSize(R.dimen.delete_button_expand_by)
            );

            setDeleteListener(deleteView);
        }

        private void setDeleteListener(View view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The request is built from the guide bound at click time, using its product
                    // identifier and guide id with the clicked view's context, then queued.
                    new DeleteGuide(Row.this.guide.getProductIdentifier(), Row.this.guide.getGuideId(), v.getContext()).queue();
                }
            });
        }
    }
}
