/*
 * Abstract widget with a like count label and a heart image. It forwards bind and click events to
 * a like controller and redraws when the controller calls refreshUI. Subclasses supply the count
 * text. Child views are looked up in onFinishInflate, so refreshUI and clicks work only after
 * inflation.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.app.activity.photos.legacy.PhotoLikeControllerLegacy;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;

public abstract class PhotoLikeView extends LinearLayout
        implements View.OnClickListener, View.OnTouchListener {

    private final PhotoLikeController controller;
    private TextView likeCount;
    protected ImageView likeImage;
    protected GuidePhoto guidePhoto;
    private long guideID;

    public PhotoLikeView(Context context) {
        super(context);
        controller = new PhotoLikeController(this);
    }

    /**
     * When the view is inflated from XML, isStaffAccount() chooses PhotoLikeController on a match
     * and PhotoLikeControllerLegacy otherwise; the one-argument constructor always uses
     * PhotoLikeController.
     */
    public PhotoLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(isStaffAccount()) {
            controller = new PhotoLikeController(this);
        }else {
            controller = new PhotoLikeControllerLegacy(this);
        }
    }

    /**
     * True only if the first account whose lowercased provider name equals a fixed value has a
     * UUID ending in a fixed suffix; later accounts are not examined, and a missing user state or
     * user gives false.
     */
    private boolean isStaffAccount() {
        boolean isStaffAccount = false;
        CurrentUserState currentUserState = CurrentUserState.getInstance(getContext());
        if(currentUserState != null) {
            CurrentUser currentUser = currentUserState.getData();
            if(currentUser != null ) {
                for (ProviderAccount providerAccount : currentUser.getProviderAccountList()) {
                    // check if it's a guidebook.com account
                    if (providerAccount.getProvider().toLowerCase().equals("guidebook")) {
                        isStaffAccount = providerAccount.getUuid().endsWith("@sydato.com");
                        break;
                    }
                }
            }
        }
        return isStaffAccount;
    }

    /**
     * The photo and guide id are stored for later clicks before the controller binds, because the
     * controller may call refreshUI during bind.
     */
    public void bind(GuidePhoto guidePhoto, long guideID) {
        this.guideID = guideID;
        this.guidePhoto = guidePhoto;
        controller.bind(guidePhoto, guideID);
    }

    public void refreshUI(int likeCountInt, boolean isLikedOrLiking) {
        // The text comes from getLikeCountString(), not from likeCountInt, which only decides
        // visibility; zero or a negative count hides the label.
        if (likeCountInt > 0) {
            likeCount.setText(getLikeCountString());
            likeCount.setVisibility(View.VISIBLE);
        } else {
            likeCount.setVisibility(View.GONE);
        }

        if (isLikedOrLiking) {
            likeImage.setImageResource(R.drawable.ic_photo_heart_filled);
        } else {
            likeImage.setImageResource(R.drawable.ic_photo_heart_empty);
        }
    }

    protected abstract String getLikeCountString();

    /**
     * Dims the image to half alpha on press and restores it on any other action; returning false
     * lets the click listener still receive the touch.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            ((ImageView) v).setAlpha(128);
        } else {
            ((ImageView) v).setAlpha(255);
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        likeCount = (TextView) findViewById(R.id.likeCount);
        likeImage = (ImageView) findViewById(R.id.like);
        likeImage.setOnClickListener(this);
        likeImage.setOnTouchListener(this);
        likeImage.setContentDescription(getResources().getString(R.string.photo_like_content_description));
    }

    public void onClick(View v) {
        if (guidePhoto != null) {
            String gbst = SessionState.getInstance(getContext()).getData();
            // No session value means the user is not logged in, so the login screen opens instead
            // of a like request.
            if (gbst == null) {
                promptLogin();
            } else {
                controller.toggleLike(guidePhoto, guideID, gbst);
            }
        }
    }

    private void promptLogin() {
        LoginActivity.start(getContext());
    }
}
