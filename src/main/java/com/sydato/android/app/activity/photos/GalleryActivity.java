/*
 * Opens the photo gallery screen by packing album and guide ids, plus either a page index or a
 * photo id, into intent extras. Those extras become the arguments of the single GalleryFragment it
 * hosts, which uses them to pick the first page.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydato.android.R;
import com.sydato.android.app.activity.SingleFragmentActivity;
import com.sydato.android.util.ActionBarUtil;

public class GalleryActivity extends SingleFragmentActivity {

    /**
     * A plain int argument reaches the long photo-id overload below, because Java prefers widening
     * over boxing; pass an Integer to select by index, or null to leave the start page unset.
     */
    public static void start(Integer index, long albumId, int guideId, Context context){

        Intent intent = new Intent(context, GalleryActivity.class);

        if (index != null) {
            intent.putExtra("index", index);
        }

        intent.putExtra("albumId", albumId);
        intent.putExtra("guideId", guideId);
        context.startActivity(intent);
    }

    public static void start(long id, long albumId, int guideId, Context context){
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("photoId", id);
        intent.putExtra("albumId", albumId);
        intent.putExtra("guideId", guideId);
        context.startActivity(intent);
    }

    @Override
    protected void setHomeAsUpIndicator() {
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back_light);
        }
    }

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new GalleryFragment();
        // Extras are forwarded as the arguments, so the key names used above must match the ones
        // GalleryFragment reads.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
