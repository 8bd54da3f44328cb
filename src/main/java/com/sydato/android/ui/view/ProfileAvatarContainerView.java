/*
 * Animates a collapsing profile header. After the first layout pass, it measures how far the inner
 * app bar can collapse (the bar's height minus the toolbar's height) and only then subscribes to
 * that bar's offset changes. Each offset is turned into a progress ratio that is 1 when the bar is
 * fully expanded and 0 when it is fully collapsed. That ratio moves the name toward the toolbar
 * and narrows it when the text no longer fits, shrinks, lifts and fades the avatar container, and
 * fades the title. onFinishInflate looks up the child views and registers the layout listener,
 * which starts the whole sequence.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydato.android.R;

public class ProfileAvatarContainerView extends AppBarLayout implements AppBarLayout.OnOffsetChangedListener, ViewTreeObserver.OnGlobalLayoutListener {

  private View avatarContainer;
  private TextView name;
  private View title;
  private View toolbar;
  private AppBarLayout appBarLayout;
  private float collapsableHeight;
  private static final float ZERO_ALPHA_POINT = 0.3f;
  /**
   * This equals 1/(1 - 0.3), so the alpha line passes through alpha 1 at ratio 1 and alpha 0 at
   * ratio 0.3.
   */
  private static final float SLOPE = 1.4285715f;
  Display display;
  private View container;
  private View collapsingToolbar;

  public ProfileAvatarContainerView(Context context) {
    super(context);
  }

  public ProfileAvatarContainerView(Context context, AttributeSet attr) {
    super(context, attr);
  }

  @Override
  public void onGlobalLayout() {
    float toolbarHeight = toolbar.getHeight();
    float y = appBarLayout.getHeight();
    // For example, a 300 px app bar with a 56 px toolbar gives a collapsible height of 244 px.
    collapsableHeight = y - toolbarHeight;
    // The offset listener is added only once the height is known, so ratios are never computed
    // from an unset height.
    appBarLayout.addOnOffsetChangedListener(this);
    // Removing the listener makes the measuring and registration happen once, not on every later
    // layout.
    getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, final int i) {
    // The offset is 0 when expanded and negative while collapsing; with 244: 0 gives 1, -122 gives
    // 0.5, and -244 gives 0.
    float progressRatio = (collapsableHeight+i)/collapsableHeight;

    // Every translation is scaled by (1 - ratio), so it is zero when expanded and reaches its full
    // value when collapsed.
    float nameScaleX = (name.getLeft() - toolbar.getHeight()) * -1 * (1-progressRatio);
    final float density = getContext().getResources().getDisplayMetrics().density;
    float nameScaleY = ( (name.getTop() + (20 * density)) - ((toolbar.getHeight() - name.getHeight()) * 0.5f) - avatarContainer.getHeight()) * -1 * (1-progressRatio);
    name.setTranslationX(nameScaleX);
    name.setTranslationY(nameScaleY);

    // This is the width available to the name: the display width minus two toolbar heights, scaled
    // by how far the bar has collapsed; for example, width 1080, toolbar 168 and ratio 0.5 give
    // 1080 - 168 = 912.
    final float nameScaleRatio = display.getWidth() - (((toolbar.getHeight() * 2)) * (1 - progressRatio));
    int numberOfCharacters = name.getPaint().breakText(name.getText(), 0, name.getText().length(), true, nameScaleRatio, null);
    // breakText returns how many characters fit in that width; the width is narrowed only when the
    // whole text does not fit.
    if (name.getText().length() > numberOfCharacters) {
      // Posting defers the width change until this offset callback has returned.
      name.post(new Runnable() {
        @Override
        public void run() {
          name.setWidth((int)nameScaleRatio);
        }
      });
    }


    avatarContainer.setScaleX(progressRatio);
    avatarContainer.setScaleY(progressRatio);

    // Alpha falls linearly and reaches zero at ZERO_ALPHA_POINT
    float alpha = (SLOPE * (progressRatio - 1)) + 1;
    // Below a ratio of 0.3 the line goes negative, so it is clamped to 0.
    avatarContainer.setAlpha(alpha >= 0 ? alpha : 0);

    float scaleY = ( (avatarContainer.getTop() + (20 * density)) - ((toolbar.getHeight() - avatarContainer.getHeight()) * 0.5f) - avatarContainer.getHeight()) * -1 * (1-progressRatio);
    avatarContainer.setTranslationY(scaleY);

    title.setAlpha(alpha >= 0 ? alpha : 0);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    avatarContainer = findViewById(R.id.avatarContainer);
    name = (TextView)findViewById(R.id.name);
    title = findViewById(R.id.title);
    toolbar = findViewById(R.id.toolbar);
    appBarLayout = (AppBarLayout)findViewById(R.id.appBar);
    display = ((WindowManager)(getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
    container = findViewById(R.id.parallaxContainer);
    collapsingToolbar = findViewById(R.id.collapsing_toolbar);
    getViewTreeObserver().addOnGlobalLayoutListener(this);
  }
}
