/*
 * Reads the guide id and product identifier from the hosting activity's intent extras, then builds
 * a MenuItemCardProvider for that guide. After inflation it finds a cover image, a blurred cover
 * image and a RecyclerView, and fills the list with the provider's cards through a
 * MenuItemCardAdapter. The sharp cover is reloaded with Picasso each time the view is attached to
 * a window. The blurred copy waits for the first pre-draw pass, so its measured size can drive the
 * resize and blur. Both images come from the bundle file "expo-main.png" when it has a URI, else
 * from the placeholder drawable.
 */
package com.sydato.android.app.activity.menuitem_card;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.util.BlurTransformation;
import com.sydato.android.util.Guide;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * This home view shows a list of cards for menu items.
 *
 */
public class MenuItemCardHomeView extends FrameLayout {
    /**
     * Stays 0, and productIdentifier stays null, when the intent has no extras or parsing them
     * throws; the provider is then built for id 0.
     */
    private long guideId = 0L;
    private String productIdentifier;
    private final ObservableActivity activity;
    private final MenuItemCardProvider provider;
    private MenuItemCardAdapter adapter;
    private RecyclerView cardsView;
    private ImageView coverImageView;
    private ImageView blurCoverImageView;
    /**
     * Blur target size in pixels; both stay 0 until the pre-draw listener records the measured
     * size.
     */
    private int blurImageWidth = 0;
    private int blurImageHeight = 0;

    /**
     * Creates a new instance of {@link MenuItemCardHomeView}.
     *
     * @param context Context
     * @param attrs Attributes
     */
    public MenuItemCardHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an ObservableActivity, or this cast throws.
        activity = (ObservableActivity) context;
        // Must run before the provider is created, because the provider is keyed by guideId.
        extractIntentExtras();
        provider = new MenuItemCardProvider(guideId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In layout previews (edit mode), view lookups, list setup and image loading are all
        // skipped.
        if (!isInEditMode()) {
            coverImageView = (ImageView) findViewById(R.id.coverImageView);
            blurCoverImageView = (ImageView) findViewById(R.id.blurCoverImageView);
            cardsView = (RecyclerView) findViewById(R.id.cardsView);
            cardsView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Cards are generated only here, once per inflation; later attaches reload only the
            // sharp cover.
            setCardContent();
            blurCoverImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                //-- Add ViewTreeObserver, to measure blurImageView and subsequently blur it.
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes the blur load run once, on the first
                    // pre-draw, instead of on every frame; returning true lets that frame draw.
                    blurCoverImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    blurImageWidth = blurCoverImageView.getMeasuredWidth();
                    blurImageHeight = blurCoverImageView.getMeasuredHeight();
                    setBlurCoverImage();
                    return true;
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    private void refresh() {
        setCoverImage();
    }

    private void setCoverImage() {
        final int coverPlaceHolder = R.drawable.cover_placeholder;

        // A null URI from the bundle selects the placeholder branch.
        Uri fileUri = GuideBundleFactory.get(productIdentifier, getContext()).getFileUri("expo-main.png");
        if (fileUri != null ) {
            Picasso.with(getContext())
                    .load(fileUri)
                    .fit()
                    .centerCrop()
                    .placeholder(coverPlaceHolder)
                    .into(coverImageView);
        } else {
            // Without a bundle file, the placeholder drawable itself is loaded, so fit and
            // center-crop still apply to it.
            Picasso.with(getContext())
                    .load(coverPlaceHolder)
                    .fit()
                    .centerCrop()
                    .placeholder(coverPlaceHolder)
                    .into(coverImageView);
        }

    }

    private void setBlurCoverImage() {
        final int coverPlaceHolder = R.drawable.cover_placeholder;

        Uri fileUri = GuideBundleFactory.get(productIdentifier, getContext()).getFileUri("expo-main.png");

        if (fileUri != null) {
            // Resizes to the width and height recorded in onPreDraw, and the blur transformation
            // gets the same dimensions.
            Picasso.with(getContext())
                    .load(fileUri)
                    .transform(new BlurTransformation(getContext(), blurImageWidth, blurImageHeight))
                    .resize(blurImageWidth, blurImageHeight)
                    .centerCrop()
                    .placeholder(coverPlaceHolder)
                    .into(blurCoverImageView);
        } else {
            // Unlike the file branch, this one passes two extra arguments, .4f and 25.0f, to
            // BlurTransformation.
            Picasso.with(getContext())
                    .load(coverPlaceHolder)
                    .transform(new BlurTransformation(getContext(),
                            blurImageWidth, blurImageHeight, .4f, 25.0f))
                    .resize(blurImageWidth, blurImageHeight)
                    .centerCrop()
                    .placeholder(coverPlaceHolder)
                    .into(blurCoverImageView);
        }
    }

    /**
     * A RuntimeException while parsing is printed and swallowed, leaving the fields unchanged. A
     * null guide gives guideId 0 and productIdentifier "".
     */
    private void extractIntentExtras() {
        if (activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                try {
                    GuideParams params = new GuideParams(extras);
                    Guide guide = params.getGuide();
                    guideId = guide != null ? guide.getGuideId() : 0;
                    productIdentifier = guide != null ? guide.getProductIdentifier() : "";
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setCardContent() {
        List<MenuItemCard> cardList = provider.generateCards();
        adapter = new MenuItemCardAdapter(cardList);
        cardsView.setAdapter(adapter);
    }
}
