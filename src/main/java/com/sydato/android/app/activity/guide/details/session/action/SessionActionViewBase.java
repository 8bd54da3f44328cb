/*
 * Base layout for the session action button. It holds the main text with its spinner and the
 * status text with its spinner, and show copies a ViewModel onto them. Child views are found after
 * inflation and the SessionDetailsContext is taken on attach, so show needs both to have happened
 * first. The tint follows whether the session is added, and the disabled state dims the view.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.DrawableUtil;

public class SessionActionViewBase extends RelativeLayout {
    protected SessionDetailsContext context;
    /**
     * Unwraps the ContextWrapper the view was created with, so the view must be inflated inside a
     * wrapper whose base is an ObservableActivity.
     */
    protected final ObservableActivity activity;

    private ProgressBar mainProgress;
    private TextView mainView;

    private TextView statusView;
    private ProgressBar statusProgress;

    public void show(ViewModel viewModel){
        String mainText = viewModel.getMainText();
        mainView.setText(mainText);

        // Both spinners and both icons use the selected tint when added and the normal tint
        // otherwise.
        int tintColor = viewModel.added ? R.color.button_footer_text_selected : R.color.button_footer_text;
        statusProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(tintColor), PorterDuff.Mode.SRC_IN);
        mainProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(tintColor), PorterDuff.Mode.SRC_IN);

        // Drawables are set only for a non-zero id. A zero id leaves in place any drawable set by
        // an earlier show.
        if (viewModel.getMainIcon() != 0) {
            mainView.setCompoundDrawablesWithIntrinsicBounds(DrawableUtil.tint(context,viewModel.getMainIcon(), tintColor), null, null, null);
        }


        String statusText = viewModel.getStatusString();
        // Null or empty status text hides the status line completely.
        if (TextUtils.isEmpty(statusText)) {
            statusView.setVisibility(GONE);
        } else {
            statusView.setVisibility(VISIBLE);
            statusView.setText(statusText);
        }

        if (viewModel.getStatusIcon() != 0) {
            statusView.setCompoundDrawablesWithIntrinsicBounds(DrawableUtil.tint(context, viewModel.getStatusIcon(), tintColor), null, null, null);
        }

        boolean showProgressIndicator = viewModel.shouldShowProgressIndicator();
        mainProgress.setVisibility(showProgressIndicator ? VISIBLE : GONE);

        boolean showStatusProgress = viewModel.shouldShowStatusProgressIndicator();
        statusProgress.setVisibility(showStatusProgress ? VISIBLE : GONE);

        boolean enabled = viewModel.isEnabled();
        setEnabledState(enabled);

        // Selected state mirrors added, matching the tint chosen above.
        setSelected(viewModel.added);
    }

    public SessionActionViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (ObservableActivity) ((ContextWrapper) context).getBaseContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        statusView = (TextView) findViewById(R.id.text_status);
        statusProgress = (ProgressBar) findViewById(R.id.stat_progress);
        mainView = (TextView) findViewById(R.id.text);
        mainProgress = (ProgressBar) findViewById(R.id.text_progress);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        context = (SessionDetailsContext) getContext();
    }

    @SuppressLint("NewApi")
    private void setEnabledState(boolean enabled) {
        this.setEnabled(enabled);
        // View.setAlpha is only available from API 11
        if(ApiLevel.aboveEq(11)) {
            // The alpha comes from the float value of a dimen resource.
            TypedValue disabledAlpha = new TypedValue();
            getResources().getValue(R.dimen.footerButtonBgdDisabledAlpha, disabledAlpha, true);
            // The disabled alpha is the dimen's float, so a value of 0.5 would draw the disabled
            // button at half opacity.
            this.setAlpha(enabled ? 1F : disabledAlpha.getFloat());
        } else if(getBackground() != null) {
            getBackground().setAlpha(enabled ? 255 : R.dimen.footerButtonBgdDisabledAlpha);
        }
    }

}
