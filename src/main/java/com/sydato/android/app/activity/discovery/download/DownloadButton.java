/*
 * Shows a download button with a progress bar and hands the download logic to a presenter. A tap
 * first sets the label and progress visibility from the presenter's current state, then asks the
 * presenter to act; the presenter calls back to set progress or the "view guide" label. The
 * presenter receives EventBus events only while the view is attached, and no presenter is made in
 * the layout editor.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;

import de.greenrobot.event.EventBus;

public class DownloadButton extends RelativeLayout {

    private Button mDownloadButton;
    private ProgressView mProgressBar;
    private DownloadButtonPresenter mPresenter;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // The presenter casts this view's context, so the view has to be inflated through a
            // DownloadDetailsContext.
            this.mPresenter = new DownloadButtonPresenter(this);
        }
    }

    public void update() {
        mPresenter.viewUpdate();
    }

    public void setDownloadedText() {
        mDownloadButton.setText(getContext().getResources().getString(R.string.VIEW_GUIDE));
    }

    public void setProgress(float progress) {
        // Progress arrives as a fraction, so 0.35 shows as 35 on the bar.
        mProgressBar.setProgress((int) (progress * 100));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDownloadButton = (Button) findViewById(R.id.downloadButton);
        mDownloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label follows the state before the action runs: during a download it goes
                // back to the download text, otherwise it becomes cancel.
                mDownloadButton.setText(getContext().getResources().getString(
                        mPresenter.isDownloading() ? R.string.DOWNLOAD_GUIDE : R.string.CANCEL));
                mProgressBar.setVisibility(mPresenter.isDownloading() ? GONE : VISIBLE);
                mPresenter.handleDownloadAction();
            }
        });
        mProgressBar = (ProgressView) findViewById(R.id.downloadProgressBar);
        mProgressBar.setVisibility(GONE);
        mProgressBar.setProgress(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            EventBus.getDefault().register(mPresenter);
            mPresenter.viewUpdate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(mPresenter);
        super.onDetachedFromWindow();
    }
}
