package com.sydato.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.model.PoiItem;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.PoiQuery;
import com.sydato.android.util.RoundedTopTransformation;
import com.squareup.picasso.Picasso;

public class PoiGridAdapter extends PoiAdapter {

    private int radius;

    public PoiGridAdapter(Context context,
                          String guideId,
                          GuideDatabase db,
                          PoiQuery poiQuery,
                          GuideBundle guideBundle,
                          ActionModeListener actionModeListener) {
        super(context, guideId, db, poiQuery, guideBundle, actionModeListener);

        // Read once here, in whole pixels, and reused in every cell's rounding transformation.
        radius = context.getResources().getDimensionPixelSize(R.dimen.base_corner_radius);
    }

    @Override
    protected View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.pois_cell, parent, false);
        new ItemView(view);
        return view;
    }

    @Override
    protected void setThumbnail(PoiItem poiItem, ItemView view) {
        ImageView imageView = view.thumbnail;

        String filename = poiItem.getPoiThumbnail();

        // When the query has no thumbnails at all, or this place has none, the placeholder is
        // shown. The request is cancelled first so that a load started for the cell's previous
        // place cannot replace the placeholder later.
        if ( !thumbnailsExist || TextUtils.isEmpty(filename) ) {
            Picasso.with(context.getApplicationContext()).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.photo_placeholder);

        } else {
            Picasso.with(context.getApplicationContext())
                    .load(getThumbnailUri(filename))
                    .fit()
                    .centerCrop()
                    .transform(new RoundedTopTransformation(radius, 0))
                    .placeholder(R.drawable.photo_placeholder)
                    .into(imageView);
        }
    }

    @Override
    protected void setCheckmarkVisibility(PoiItem poiItem, ItemView view) {
        if (poiItem.isCanAddTodo()) {
            if (isTodoAdded(poiItem.getPoiId())) {
                view.checkmark.setVisibility(View.VISIBLE);
                view.checkmark.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_grid_checkmark_selected));
            } else if (isActionModeShown()) {
                view.checkmark.setVisibility(View.VISIBLE);
                view.checkmark.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_grid_checkmark));
            } else {
                view.checkmark.setVisibility(View.GONE);
            }
        } else {
            view.checkmark.setVisibility(View.GONE);
        }
    }
}
