package com.sydato.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.model.PoiItem;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.PoiQuery;
import com.sydato.android.ui.view.Util;
import com.sydato.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

public class PoiListAdapter extends PoiAdapter {

    public PoiListAdapter(Context context,
                          String guideId,
                          GuideDatabase db,
                          PoiQuery poiQuery,
                          GuideBundle guideBundle,
                          ActionModeListener actionModeListener) {
        super(context, guideId, db, poiQuery, guideBundle, actionModeListener);
    }

    @Override
    protected View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.pois_row, parent, false);
        new ItemView(view);
        return view;
    }

    @Override
    protected void bindView(int position, ItemView view) {
        super.bindView(position, view);
        // Runs after the base binding, so the divider is refreshed once the row is bound for this
        // position.
        Util.refreshDivider(this, view.row, position, R.id.divider);
    }

    @Override
    protected void setThumbnail(PoiItem poiItem, ItemView view) {
        ImageView imageView = view.thumbnail;
        // When no place in the query has a thumbnail, the image is GONE. Otherwise every row keeps
        // an image slot, whether or not it has an image.
        imageView.setVisibility(thumbnailsExist ? View.VISIBLE : View.GONE);

        if (thumbnailsExist) {
            // Converts 50 dp to pixels for the current screen, for example 100 px at a density of
            // 2.0, and uses it as the image height.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
            int radius = (int) context.getResources().getDimension(R.dimen.base_corner_radius);
            imageView.getLayoutParams().height = size;

            String filename = poiItem.getPoiThumbnail();

            if (TextUtils.isEmpty(filename)) {
                // Cancels any load still pending for this recycled view so it cannot replace the
                // placeholder, then sets the placeholder background behind it.
                Picasso.with(context.getApplicationContext()).cancelRequest(imageView);
                imageView.setBackgroundResource(R.drawable.photo_placeholder_bgd);

                imageView.setImageResource(R.drawable.photo_placeholder);
            } else {
                // Clears a placeholder background that a recycled row may still carry, so it does
                // not show behind the loaded image.
                imageView.setBackgroundResource(0);

                Picasso.with(context.getApplicationContext())
                        .load(getThumbnailUri(filename))
                        .transform(new RoundedTransformation(radius, 0))
                        .fit().centerCrop().into(imageView);
            }
        }
    }

    @Override
    protected void setCheckmarkVisibility(PoiItem poiItem, ItemView view) {
        if (isTodoAdded(poiItem.getPoiId())) {
            view.checkmark.setVisibility(View.VISIBLE);
        } else {
            view.checkmark.setVisibility(View.GONE);
        }
    }
}
