/*
 * Lays out a details header whose two backdrop views take a muted color drawn from the banner
 * image. When inflated, it registers itself as the banner's observer. A loaded banner bitmap is
 * passed to Palette, and the result colors both backdrops. When attached, it hides the backdrops
 * and moves the content down if the context has no image.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.ui.palette.Palette;

public class LargeDetailsContainer extends RelativeLayout implements BannerView.Observer, Palette.PaletteAsyncListener {

    private View backdrop1;
    private View backdrop2;
    private View content;

    @Override
    public void onGenerated(Palette palette) {
        // A null palette or a missing muted swatch leaves the backdrop colors unchanged.
        if (palette != null && palette.getMutedColor() != null) {
            int color = palette.getMutedColor().getRgb();
            backdrop1.setBackgroundColor(color);
            backdrop2.setBackgroundColor(color);
        }
    }

    /**
     * Called by BannerView once its image loads; the palette result comes back through
     * onGenerated.
     */
    @Override
    public void onLoad(Bitmap loadedImage) {
        Palette.generateAsync(loadedImage, this);
    }

    public LargeDetailsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain backdrop1, backdrop2, content and banner_view children, since
        // each is used directly afterwards.
        this.backdrop1 = findViewById(R.id.backdrop1);
        this.backdrop2 = findViewById(R.id.backdrop2);
        this.content = findViewById(R.id.content);

        BannerView bannerView = (BannerView) findViewById(R.id.banner_view);
        bannerView.setObserver(this);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The container must be inflated with a DetailsContext as its Context, as
        // DetailsLayout.inflate arranges.
        final DetailsContext context = (DetailsContext)getContext();
        final boolean hasImage = !TextUtils.isEmpty(context.getImage());

        final int backdropVisibility = hasImage ? VISIBLE : GONE;
        // With an image the content sits at the top; without one it is pushed down by
        // details_large_content_margin.
        final int topMargin = hasImage ? 0 : getResources().getDimensionPixelSize(R.dimen.details_large_content_margin);

        this.backdrop1.setVisibility(backdropVisibility);
        this.backdrop2.setVisibility(backdropVisibility);
        LayoutParams params = (LayoutParams)this.content.getLayoutParams();
        params.topMargin = topMargin;
        this.content.setLayoutParams(params);
    }
}
