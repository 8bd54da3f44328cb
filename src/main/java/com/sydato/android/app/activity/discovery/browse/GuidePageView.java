/*
 * A browse-list card for one guide, with two looks: a not-downloaded look (remote image, plain
 * text colours, no cover) and a downloaded look (logo and cover from the local bundle, white
 * shadowed text). While attached to a window it is registered on the default EventBus. Size and
 * progress events for its own product identifier show, fill and dim the progress display, and any
 * guide-set update redraws the card. A tap opens either download details or the downloaded guide,
 * and a long press offers deletion. Views are bound in onFinishInflate, so setItem must come after
 * inflation.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.app.dialog.DeleteGuideDialog;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.messaging.event.GuideSaveEvent;
import com.sydato.android.messaging.event.GuideSaveProgress;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.messaging.event.GuideSizeReceived;
import com.sydato.android.model.GuideItem;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.ui.view.ImageViewFastBitmap;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.greenrobot.event.EventBus;

public class GuidePageView extends LinearLayout {

    /**
     * Read by refresh, the click handlers and matches; set it through setItem so the card is
     * redrawn.
     */
    public GuideItem item;

    private Context context;
    /**
     * Kept so onDetachedFromWindow can cancel a delete dialog still open when the card leaves the
     * window.
     */
    private AlertDialog dialog;
    private View selector;
    private TextView title;
    private TextView date;
    private ImageViewFastBitmap guideImage;
    private ImageViewFastBitmap guideImageCover;
    private ImageView guideCoverShadow;
    private ImageView guideCardBorder;
    private View guideRootView;
    private ProgressBar guideProgress;

    /**
     * Redraws at once, which needs the views bound by onFinishInflate.
     */
    public void setItem(GuideItem item) {
        this.item = item;
        refresh();
    }

    /**
     * False when no item is set; otherwise it depends on whether the shared GuideSet holds the
     * item's id.
     */
    public boolean isDownloaded() {
        return item != null && GuideSet.get().contains(item.id);
    }

    /**
     * Events for other guides are ignored; the downloaded count is set directly as progress,
     * measured against the max set by GuideSizeReceived.
     */
    public void onEventMainThread(GuideSaveProgress event) {
        if (!matches(event)) {
            return;
        }
        setGuideProgress(event.downloaded);
    }

    /**
     * Dims the card to 0.8 alpha and shows the bar with max equal to the size, e.g. size 5000
     * followed by progress 2500 shows a half-filled bar.
     */
    public void onEventMainThread(GuideSizeReceived event) {
        if (!matches(event)) {
            return;
        }
        toggleTransparency(true);
        setProgessMax(event.size);
    }

    /**
     * Any change to the guide set redraws the card, whichever guide changed; setDownloaded then
     * hides the bar and restores full opacity.
     */
    public void onEventMainThread(GuideSetUpdated event) {
        refresh();
    }

    public GuidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor nothing is bound, so the view fields stay null.
        if (isInEditMode()) {
            return;
        }

        guideRootView = findViewById(R.id.guideRootView);
        selector = guideRootView.findViewById(R.id.selector);
        title = (TextView)guideRootView.findViewById(R.id.guideTitle);
        date = (TextView)guideRootView.findViewById(R.id.guideDate);
        guideImage = (ImageViewFastBitmap)guideRootView.findViewById(R.id.guideImage);
        guideImageCover = (ImageViewFastBitmap)guideRootView.findViewById(R.id.guideImageCover);
        guideCoverShadow = (ImageView)guideRootView.findViewById(R.id.guideCoverShadow);
        guideCardBorder = (ImageView)guideRootView.findViewById(R.id.border);
        guideProgress = (ProgressBar)guideRootView.findViewById(R.id.guideProgress);

        // Tinting needs guideProgress, so it must follow the lookups.
        setProgressColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so events reach the card only while it
        // is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

        // Cancel and drop the dialog so it does not outlive the card.
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }


    private void refresh() {

        title.setText(item.name);
        selector.setContentDescription(item.name);
        date.setText(makeDateString(item));

        // The handlers read the item field when they fire, so they act on whatever item is current
        // at click time.
        selector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleGuideClick(item);
            }
        });

        selector.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(item);
                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        });

        // Membership of the id in GuideSet decides which of the two looks is drawn.
        boolean downloaded = GuideSet.get().contains(item.id);
        setDownloaded(downloaded);
    }

    private void setDownloaded(boolean downloaded) {
        if (downloaded) {
            setDownloadedState(item.productIdentifier);
        } else {
            setInitialState(item);
        }
        // Both looks end with the bar hidden and full opacity, clearing any download-in-progress
        // display.
        guideProgress.setVisibility(View.INVISIBLE);
        toggleTransparency(false);
    }

    private void setGuideProgress(int progress) {
        guideProgress.setProgress(progress);
    }

    private void setProgessMax(int max) {
        guideProgress.setVisibility(View.VISIBLE);
        guideProgress.setMax(max);
    }

    private boolean matches(GuideSaveEvent event) {
        return matches(event.productIdentifier);
    }

    /**
     * Guides are matched by exact string equality of product identifier.
     */
    private boolean matches(String productIdentifier) {
        return this.item.productIdentifier.equals(productIdentifier);
    }


    private void showDeleteDialog(GuideItem item) {
        // The dialog opens only if GuideSet knows the guide by product identifier; otherwise the
        // long press is consumed with no effect.
        Guide guide = GuideSet.get().get(item.getProductIdentifier());

        if (guide != null) {
            dialog = new DeleteGuideDialog(guide, context).show();
        }
    }

    private String makeDateString(GuideItem guide) {
        // Empty string when there is no item or no start date.
        return guide != null && guide.getStartDate() != null ? DateUtil.formatDateTime(context.getApplicationContext(), guide.getStartDate()) : "";
    }

    private void handleGuideClick(GuideItem item) {
        presentDetailsView(guideRootView, item);
    }

    private void presentDetailsView(View view, GuideItem item) {
        if (!GuideSet.get().contains(item.id)) {
            if (item.needsAppUpdate(context)) {
                Toast.makeText(context, context.getString(R.string.NEED_UPDATE), Toast.LENGTH_LONG).show();
            } else {
                Intent i = DownloadDetailsActivity.makeIntent(context, item);
                // Scale-up animation starting from the card's full bounds, 0,0 to width,height.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(
                        view, 0, 0, view.getWidth(), view.getHeight());
                ActivityCompat.startActivity((Activity) context, i, options.toBundle());
            }
        } else {
            Guide downloadedGuide = GuideSet.get().getDownloadedWithId(item.id);
            if (downloadedGuide != null) {
                Intent i = UriLauncher.getIntent("gb://guide/" + item.id, context);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(
                        view, 0, 0,
                        view.getWidth(), view.getHeight());
                ActivityCompat.startActivity((Activity) context, i, options.toBundle());
            }
        }

    }

    private void setDownloadedState(String productIdentifier) {
        // The downloaded look loads logo.png into the logo view and expo-main.png into the cover
        // from the guide's local bundle.
        GuideBundle bundle = GuideBundleFactory.get(productIdentifier, context);
        setLogo(guideImage, bundle);
        setGuideImage(guideImageCover, bundle);

        int colorWhite = context.getResources().getColor(R.color.white);
        title.setTextColor(colorWhite);
        title.setShadowLayer(4, 0, 1, context.getResources().getColor(R.color.black));
        date.setTextColor(colorWhite);
        date.setShadowLayer(4, 0, 1, context.getResources().getColor(R.color.black));
        setGuideCoverShadow();
    }

    private void setInitialState(GuideItem item) {
        // Clears a cover left by an earlier downloaded look.
        guideImageCover.setImageDrawable(null);
        String image = item.getImage();
        // The logo is loaded only for a non-empty image path; otherwise guideImage keeps its
        // current drawable.
        if (!TextUtils.isEmpty(item.getImage())) {
            String url = getImageURL(image);
            setLogo(guideImage, url);
        }
        int colorText = context.getResources().getColor(R.color.card_text_main);
        int colorDate = context.getResources().getColor(R.color.card_text_sub);
        title.setTextColor(colorText);
        // A zero radius removes the shadow that the downloaded look adds.
        title.setShadowLayer(0, 0, 0, 0);
        date.setTextColor(colorDate);
        date.setShadowLayer(0, 0, 0, 0);
        guideCoverShadow.setVisibility(GONE);
        guideCardBorder.setVisibility(GONE);
    }

    private String getImageURL(String image) {
        String url = image;
        // For example "img/logo.png" with static host H and product P becomes
        // "H/service/P/logo.png"; any value starting with "http", including https, passes through
        // unchanged.
        if (!url.startsWith("http")) { // relative image paths are served from the static host
            String filename = url.substring(url.lastIndexOf("/") + 1);
            url = String.format("%s/service/%s/%s", Settings.getStaticHost(context), item.getProductIdentifier(), filename);
        }
        return url;
    }

    private void setLogo(ImageView imageView, String image) {
        RequestCreator picasso = Picasso.with(context.getApplicationContext())
                .load(image)
                .placeholder(R.drawable.guide_icon_placeholder_row);
        picasso.into(imageView);
    }

    private void setLogo(ImageView imageView, GuideBundle bundle) {
        Picasso.with(context.getApplicationContext())
                .load(bundle.getFileUri("logo.png"))
                .placeholder(R.drawable.guide_icon_placeholder_row)
                .into(imageView);
    }

    private void setGuideImage(ImageViewFastBitmap guideImageCover, GuideBundle bundle) {
        // The corner radius dimension is truncated to whole pixels; fit and centerCrop size the
        // image to the view, and a null placeholder leaves the view empty while it loads.
        int px = (int) context.getResources().getDimension(R.dimen.base_corner_radius);

        Picasso.with(context.getApplicationContext())
                .load(bundle.getFileUri("expo-main.png"))
                .transform(new RoundedTransformation(px, 0))
                .fit()
                .centerCrop()
                .placeholder(null)
                .into(guideImageCover);

    }

    private void setGuideCoverShadow() {
        guideCoverShadow.setVisibility(View.VISIBLE);
        guideCoverShadow.setBackgroundResource(R.drawable.card_cover_gradient_overlay);
    }

    private void setProgressColor() {
        guideProgress
                .getProgressDrawable()
                .setColorFilter(context.getResources().getColor(R.color.card_icon_primary), PorterDuff.Mode.SRC_IN);
    }

    private void toggleTransparency(boolean isTransparent) {
        // The null check covers edit mode, where views are never bound.
        if (guideRootView != null) {
            guideRootView.setAlpha(isTransparent ? 0.8f : 1f);
        }
    }

}
