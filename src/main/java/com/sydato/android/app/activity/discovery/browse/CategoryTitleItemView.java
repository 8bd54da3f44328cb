/*
 * Header row for a category or guide section, showing a title, an optional icon and a see-all
 * indicator. Child views are looked up in onFinishInflate, so the setters work only after
 * inflation, and binding is skipped in the layout editor. As a Picasso Target, it turns a loaded
 * bitmap into its icon and ignores failures and the placeholder stage.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.CategoryItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Title row used for category and guide headers in the browse screen
 */
public class CategoryTitleItemView extends RelativeLayout implements Target {

    private String title;
    private Drawable icon;
    /**
     * This is a remembered flag only; the indicator text is what the user sees.
     */
    private boolean showContinueIndicatorWithText = false;
    private TextView header;
    private TextView indicator;
    private ImageView iconImageVIew;
    /**
     * The category this row stands for; browse views read it to request that category's guides
     * when this is the third row.
     */
    private CategoryItem categoryItem;

    public CategoryTitleItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCategoryItem(final CategoryItem categoryItem) {
        this.categoryItem = categoryItem;
    }

    public CategoryItem getCategoryItem() {
        return categoryItem;
    }

    public void setTitle(final String title) {
        this.title = title;
        header.setText(this.title);
    }

    public void setIcon(final Drawable icon) {
        this.icon = icon;
        iconImageVIew.setImageDrawable(this.icon);
    }

    public void setIcon(int drawableId) {
        this.icon = getResources().getDrawable(drawableId);
        iconImageVIew.setImageDrawable(this.icon);
    }

    public void toggleContinueIndicatorWithText(final boolean showContinueIndicatorWithText) {
        this.showContinueIndicatorWithText = showContinueIndicatorWithText;
        if (showContinueIndicatorWithText) {
            // Turning it off clears the text rather than changing the indicator's visibility.
            indicator.setText(getResources().getText(R.string.SEE_ALL));
        } else {
            indicator.setText("");
        }
    }

    public void toggleShowIcon(final boolean displayIcon) {
        // GONE rather than INVISIBLE, so the hidden icon also gives up its space in the layout.
        iconImageVIew.setVisibility(displayIcon ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            bindView();
        }
    }

    private void bindView() {
        header = (TextView) findViewById(R.id.category_title);
        iconImageVIew = (ImageView)findViewById(R.id.categoryIcon);
        indicator = (TextView)findViewById(R.id.continue_indicator);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Wrapping the bitmap with the view's resources makes the drawable use the display
        // density.
        Drawable d = new BitmapDrawable(getResources(), bitmap);
        setIcon(d);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
