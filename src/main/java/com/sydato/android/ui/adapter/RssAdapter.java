/*
 * Shows RSS items as rows with a title, a publish time, a day header shown only where the date
 * changes from the row above, and an optional image. Each row's views are cached in an RssView
 * holder stored as the view's tag, and bindView fills them in for the item at that position.
 * Images load through Picasso; a URL found inside an item is written back onto it so later binds
 * reuse it.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.RssItem;
import com.sydato.android.parsing.RssUtil;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class RssAdapter extends ArrayAdapter<RssItem> {

	private Context context;

	private final LayoutInflater inflater;

	public RssAdapter(Context context) {
		// Rows are inflated in getView rather than from this resource id.
		super(context, -1);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public View getView(int index, View view, ViewGroup parent) {
		if (view == null) {
			view = createView(parent);
		}
		bindView(index, (RssView) view.getTag());
		return view;
	}

	private View createView(ViewGroup parent) {
		View view = inflater.inflate(R.layout.rssrow, parent, false);
		// The holder attaches itself to the view as its tag, so getView can read it back.
		new RssView(view);
		return view;
	}

	private void bindView(int index, RssView view) {
		RssItem item = getItem(index);

		view.title.setText(item.getTitle());

		displayRssDateTime(index, item, view);

		displayRssImage(item, view);
	}

	private void displayRssDateTime(int index, RssItem item, RssView rssView) {
		// Without a publish string both date views are hidden; with a string that has no parsed
		// Date, the raw string is shown and the time is hidden.
		if (item.getPubDate() == null || item.getPubDate().equals("")) {
			rssView.pubDate.setVisibility(View.GONE);
			rssView.time.setVisibility(View.GONE);
		} else {

			if (item.getDate() == null) {
				rssView.pubDate.setText(item.getPubDate());
				rssView.pubDate.setVisibility(View.VISIBLE);
				rssView.time.setVisibility(View.GONE);
			} else {
				java.text.DateFormat formatter = DateFormat.getTimeFormat(context);
				String formattedTime = formatter.format(item.getDate().getTime());
				rssView.time.setText(formattedTime);
				rssView.time.setVisibility(View.VISIBLE);

				setPubDateHeader(index, item, rssView);
			}
		}
	}

	private void setPubDateHeader(int index, RssItem item, RssView rssView) {
		// The header compares this row's date with the previous row's; for row 0 the previous date
		// is null and the outcome rests on RssUtil.dateEquals. With rows 3 and 4 on the same day,
		// row 4 hides its header.
		RssItem prev = index > 0 ? getItem(index - 1) : null;
		Date pubCompareDate1 = item.getDate();
		Date pubCompareDate2 = prev != null ? prev.getDate() : null;
		boolean sameDates = RssUtil.dateEquals(pubCompareDate2, pubCompareDate1);
		if (sameDates) {
			rssView.pubDateHeader.setVisibility(View.GONE);
		} else {
			rssView.pubDateHeader.setVisibility(View.VISIBLE);
			// The long date format follows the device locale, as the time format above does.
			rssView.pubDate.setText(DateFormat.getLongDateFormat(context).format(pubCompareDate1));
			rssView.pubDate.setVisibility(View.VISIBLE);
		}
	}

	private void displayRssImage(RssItem item, RssView rssView) {
		/* Display the image, if it exists */
		if (item.getImageUrl() != null) {
			bindImage(item.getImageUrl(), rssView.imageView);
		} else {
			String imgSrc = RssUtil.findImgUrl(item);
			if (imgSrc != null) {
				// Stores the found URL on the item so later binds take the first branch and skip
				// the search.
				item.setImageUrl(imgSrc);
				bindImage(imgSrc, rssView.imageView);
			} else {
				rssView.imageView.setVisibility(View.GONE);
			}
		}
	}

    private void bindImage(String imgSrc, ImageView imageView) {
        // A recycled row may have hidden the image view
        imageView.setVisibility(View.VISIBLE);

        Picasso.with(imageView.getContext())
            .load(imgSrc)
            .fit()
            .centerCrop()
            .into(imageView);

    }

	public static class RssView {
		public final TextView title;
		public final TextView time;
		public final TextView pubDate;
		public final ImageView imageView;
		public final RelativeLayout pubDateHeader;

		public RssView(View view) {
			title = (TextView) view.findViewById(R.id.guideTitle);
			time = (TextView) view.findViewById(R.id.postTime);
			pubDate = (TextView) view.findViewById(R.id.pubDate);
			imageView = (ImageView) view.findViewById(R.id.rssImage);
			pubDateHeader = (RelativeLayout) view.findViewById(R.id.rssStartTimeLayout);
			view.setTag(this);
		}
	}

}
