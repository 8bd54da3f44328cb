/*
 * Custom LinearLayout that shows the uploader's name and a rounded avatar for a photo. Its child
 * views are resolved after inflation and filled by bind. Without a username the whole view is
 * hidden. Otherwise a gender-based placeholder is drawn at the avatar's layout size, and when an
 * avatar URL exists, Picasso loads it over that placeholder using the same corner radius.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.util.BitmapUtil;
import com.sydato.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

public class GalleryUserProfileView extends LinearLayout {

    private TextView username;
    private ImageView profileImage;

    public GalleryUserProfileView(Context context) {
        super(context);
    }

    public GalleryUserProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The children exist only after inflation, so bind must not run before this. Both fields stay
     * null if the view is built in code instead of from a layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        profileImage = (ImageView) findViewById(R.id.profileImage);
        username = (TextView) findViewById(R.id.username);
    }

    /**
     * Sets up the view with the relevant information from the Guide Photo.
     */
    public void bind(GuidePhoto photo) {

        if (TextUtils.isEmpty(photo.getUsername())) {
            setVisibility(View.GONE);
            return;
        }

        username.setText(photo.getUsername());
        int placeholderDrawable = R.drawable.avatar_male;

        // Only the exact lowercase string female selects the female placeholder. Null, other
        // values or other casing use the male one.
        if ("female".equals(photo.getUserGender())) {
            placeholderDrawable =  R.drawable.avatar_female;
        }

        int cornerRadius = (int) getContext().getResources().getDimension(R.dimen.base_corner_radius);

        // Read from the layout params instead of the measured size, so the placeholder can be
        // built before layout. The layout therefore needs fixed pixel dimensions here.
        int width = profileImage.getLayoutParams().width;
        int height = profileImage.getLayoutParams().height;

        Drawable placeholder = BitmapUtil.getRoundedCornerDrawableFromResource(
                getContext(),
                placeholderDrawable,
                width,
                height,
                cornerRadius);

        if (!TextUtils.isEmpty(photo.getUserAvatar())) {

            // centerCrop with fit sizes the download to the ImageView. Reusing the same radius
            // keeps the loaded avatar's corners matching the placeholder's.
            Picasso.with(getContext()).load(photo.getUserAvatar())
                    .centerCrop().fit()
                    .transform(new RoundedTransformation(cornerRadius, 0))
                    .placeholder(placeholder)
                    .into(profileImage);
        } else {
            profileImage.setImageDrawable(placeholder);
        }
    }
}
