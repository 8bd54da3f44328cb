/*
 * Frames the browse content, which is inflated from a stub whose layout depends on whether the
 * build is the enterprise one, and switches between content, loading and placeholder-message
 * states for the browse view inside it. After each content or message state it resizes a
 * placeholder view so the content reaches past the screen bottom by a minimum amount, then
 * notifies an optional listener. The space above the content and that minimum are measured once,
 * at the first pre-draw.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.discovery.UseCodeMessagePopupView;
import com.sydato.android.controller.Build;

public class BrowseContainerView extends FrameLayout {

    private LinearLayout browseContent;
    private View loadingView;
    private View placeholderImageView;
    private ObservableActivity activity;
    private TextView textMessage;
    private BrowseListener browseListener;
    private View placeholderView;
    /**
     * Both values stay 0 until the first pre-draw, so padding computed earlier uses no minimum.
     */
    private int spaceAboveContent = 0;
    private int minimumContentHeightOffscreen = 0;

    public BrowseContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            // Outside the layout editor the context must be an ObservableActivity, or this cast
            // throws.
            activity = (ObservableActivity)context;
        }
    }

    public interface BrowseListener {
        public void onFinishedLoading();
    }

    public void setBrowseListener (BrowseListener listener) {
        browseListener = listener;
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();

        if (!isInEditMode()) {
            bindView();
        }
    }

    protected void showContent() {
        browseContent.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        placeholderImageView.setVisibility(GONE);
        textMessage.setVisibility(GONE);

        addPlaceholderPadding();
        postFinishedLoading();
    }

    protected void showLoading () {

        browseContent.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        placeholderImageView.setVisibility(GONE);
        textMessage.setVisibility(GONE);
    }

    protected void showMessage (String message) {
        setMessage(message);
    }

    protected void showUseCodeMessagePopup() {
        // The popup is posted 500 ms later and anchored to the root view's input_container; if
        // either is missing, nothing is shown.
        postDelayed(popupRunnable, 500);
    }

    private Runnable popupRunnable = new Runnable() {

        @Override
        public void run() {
            View rootView = getRootView();
            if (rootView != null) {
                View bottomAnchor = rootView.findViewById(R.id.input_container);
                if (bottomAnchor != null) {
                    new UseCodeMessagePopupView(bottomAnchor).show();
                }
            }
        }
    };

    protected void addPlaceholderPadding () {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        // Zero measure specs are UNSPECIFIED, so the content is measured at its full unconstrained
        // height.
        measure(0, 0);
        int contentViewHeight = browseContent.getMeasuredHeight();
        int contentHeight = spaceAboveContent + contentViewHeight;
        int amountVisibleOnScreen = screenHeight - contentHeight;
        int amountOffScreen = Math.abs(amountVisibleOnScreen);

        ViewGroup.LayoutParams params = placeholderView.getLayoutParams();

        if (contentHeight < screenHeight) {
            //the content is shorter than the screen: pad it past the screen bottom
            //by at least the minimum off screen height
            placeholderView.setVisibility(VISIBLE);
            // Here amountOffScreen is the empty gap below the content; e.g. screen 1920, space
            // above 200 and content 1000 give a gap of 720, so the placeholder becomes 1000 +
            // minimum + 720.
            int extraPaddingForMinimum = minimumContentHeightOffscreen + amountOffScreen;
            params.height = contentViewHeight + extraPaddingForMinimum;
        } else if (amountOffScreen < minimumContentHeightOffscreen) {
            //content is offscreen but by less than the minimum,
            //so pad it up to the minimum amount offscreen
            int amountTooShort = minimumContentHeightOffscreen - amountOffScreen;
            placeholderView.setVisibility(VISIBLE);
            params.height = contentViewHeight + amountTooShort;
        } else if (contentViewHeight >= minimumContentHeightOffscreen) {
            params.height = 0;
            placeholderView.setVisibility(INVISIBLE);
        }
        placeholderView.setLayoutParams(params);
    }

    private void bindView () {
        ViewStub contentStub = (ViewStub)findViewById(R.id.browse_content);
        loadContentView(contentStub);
        loadingView = findViewById(R.id.loading_view);
        placeholderImageView = findViewById(R.id.placeholder_image);
        textMessage = (TextView)findViewById(R.id.text_message);
        placeholderView = findViewById(R.id.placeholder_padding);
        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so these values are captured once; returning
                        // true lets the frame draw.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)getLayoutParams();
                        spaceAboveContent = getTop() + params.topMargin;
                        // The minimum equals getTop(), because the top margin is subtracted back
                        // out of spaceAboveContent.
                        minimumContentHeightOffscreen = spaceAboveContent - params.topMargin;

                        return true;
                    }
                });
    }

    private void loadContentView(ViewStub stub) {
        stub.setLayoutResource(Build.isEnterprise(getContext()) ? R.layout.view_discovery_browse_enterprise
                : R.layout.view_discovery_browse);
        // inflate replaces the stub in the hierarchy, and the chosen layout's root must be a
        // LinearLayout for this cast.
        browseContent = (LinearLayout) stub.inflate();
    }

    private void postFinishedLoading() {
        if (browseListener != null) {
            browseListener.onFinishedLoading();
        }
    }

    /**
     * Hides the content and loading views and shows the placeholder image and text, then updates
     * the padding and notifies the listener as showContent does.
     */
    private void setMessage(String message) {
        browseContent.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        placeholderImageView.setVisibility(VISIBLE);

        textMessage.setText(message);
        textMessage.setVisibility(VISIBLE);

        addPlaceholderPadding();
        postFinishedLoading();
    }
}
