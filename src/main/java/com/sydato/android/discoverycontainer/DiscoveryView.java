/*
 * Runs a scrollable discovery screen with five modes held in one state field: splash, browse,
 * search, code entry and camera scanning. It animates views between those modes. onFinishInflate
 * looks up the child views and wires their listeners, and a one-shot pre-draw pass measures the
 * header, search bar and display before starting the splash, which gives way to browse after five
 * seconds. Each activate or deactivate method checks the current mode first, runs alpha,
 * translation or scroll animations and then records the new mode; most return true only when they
 * changed it. Scan, code and search input reach the overridable onScan, onCode and onSearch hooks.
 */
package com.sydato.android.discoverycontainer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class DiscoveryView extends RelativeLayout {
    /**
     * Mode values stored in state; they are only compared for equality, so their numbers imply no
     * order.
     */
    private static final int BROWSE = 0;
    private static final int CODE = 2;
    private static final int SCAN = 3;
    private static final int SEARCH = 1;
    private static final int SPLASH = 4;
    private View codeDescriptionView;
    private View codeView;
    private View contentOverlay;
    private View contentView;
    /**
     * Measured once in the pre-draw pass and zero before it; it is the scroll distance over which
     * the header content fades.
     */
    private int headerHeight;
    private View headerOverlay;
    private View headerView;
    private View inputContainerView;
    private TransitionDrawable inputLeftDrawable;
    private TextView inputView;
    private View logoView;
    protected View menuView;
    private View scanView;
    private View scannerLoading;
    private View scannerOverlay;
    private ZXingScannerView scannerView;
    private View scrollOverlay;
    private ObservableScrollView scrollView;
    /**
     * Height of the input bar; it becomes the content's top margin and is subtracted from the
     * search results' height.
     */
    private int searchContainerHeight;
    private View searchResultsView;
    /**
     * Full display height, used only to spread the logo margins in splash mode.
     */
    private int splashHeight;
    /**
     * Current mode; the constructor sets SPLASH and every transition method assigns it before its
     * animations finish.
     */
    private int state;

    /**
     * Called by animateTo once its scroll animation ends.
     */
    private interface FinishedListener {
        void onFinished();
    }

    /**
     * Fades each view from its current alpha to opaque, and makes it visible at once so it shows
     * while the fade runs.
     */
    private static void animateIn(View... views) {
        for (View view : views) {
            ObjectAnimator.ofFloat(view, "alpha", 1.0f).start();
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same fade-in for one view, with the listener told when the fade ends; activateScan uses that
     * end to start the camera.
     */
    private static void animateIn(View view, EmptyAnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f);
        animator.addListener(listener);
        animator.start();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Each view keeps its layout space during the fade and is set to GONE only when its own
     * animation ends.
     */
    private static void animateOut(View... views) {
        for (final View view : views) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f);
            animator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    /**
     * Starting in SPLASH makes the click handlers and transition methods treat the screen as
     * splash until the first deactivateSplash.
     */
    public DiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.state = SPLASH;
    }

    /**
     * Slides the scroll content down by the space below the content's top, so it leaves the
     * visible area and uncovers the scanner. Returns false if scanning is already active or the
     * splash is showing.
     */
    public boolean activateScan() {
        if (this.state == SCAN || this.state == SPLASH) {
            return false;
        }
        // While clickable, the overlay turns a tap on the lowered content into deactivateScan.
        this.scrollOverlay.setClickable(true);
        // Distance from the content's top to this view's bottom. For example, a 1920 px view with
        // content at 600 gives 1320, which moves the content fully below the visible edge.
        int height = getMeasuredHeight() - this.contentView.getTop();
        ObjectAnimator.ofFloat(this.scrollView, "translationY", height).start();
        ObjectAnimator.ofFloat(this.scrollOverlay, "translationY", height).start();
        // The camera starts only after the overlay has faded in, and only if the mode is still
        // SCAN, so a deactivateScan during the fade leaves it off.
        animateIn(this.scrollOverlay, new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (DiscoveryView.this.state == SCAN) {
                    DiscoveryView.this.scannerView.startCamera();
                }
                super.onAnimationEnd(animation);
            }
        });
        // Set before the fade ends, which the end-of-fade check above relies on.
        this.state = SCAN;
        return true;
    }

    /**
     * Stops the camera before sliding the content back to zero offset. It also fades out the
     * scanner overlay and spinner that a scan result may have shown.
     */
    public boolean deactivateScan() {
        if (this.state != SCAN) {
            return false;
        }
        this.scannerView.stopCamera();
        this.scrollOverlay.setClickable(false);
        ObjectAnimator.ofFloat(this.scrollView, "translationY", 0.0f).start();
        ObjectAnimator.ofFloat(this.scrollOverlay, "translationY", 0.0f).start();
        animateOut(this.scrollOverlay, this.scannerOverlay, this.scannerLoading);
        this.state = BROWSE;
        return true;
    }

    /**
     * In CODE mode a repeat call only refocuses the input. Otherwise it crossfades the input icon
     * over 300 ms, swaps the hint and fades in the header overlay and code description. It also
     * hides the scan button and scrolls to the description's top. Returns false in both cases.
     */
    public boolean activateCode() {
        if (this.state == CODE) {
            activateInputField();
        } else {
            this.inputLeftDrawable.startTransition(300);
            this.inputView.setHint("Use code");
            animateIn(this.headerOverlay, this.codeDescriptionView);
            animateOut(this.scanView);
            // The description slides up from half its own height to its laid-out position while it
            // fades in.
            ObjectAnimator.ofFloat(this.codeDescriptionView, "translationY", this.codeDescriptionView.getMeasuredHeight() / 2.0f, 0.0f).start();
            int end = this.codeDescriptionView.getTop();
            activateInput(end);
            this.state = CODE;
        }
        return false;
    }

    /**
     * Undoes activateCode with the reverse 300 ms icon transition and the search hint. It brings
     * back the scan button, then clears, unfocuses and scrolls the input back through
     * deactivateInput.
     */
    public boolean deactivateCode() {
        if (this.state != CODE) {
            return false;
        }
        this.inputLeftDrawable.reverseTransition(300);
        this.inputView.setHint("Search");
        animateOut(this.headerOverlay, this.codeDescriptionView);
        animateIn(this.scanView);
        deactivateInput();
        this.state = BROWSE;
        return true;
    }

    /**
     * Scrolls to the header's bottom edge, so the input bar reaches the top and gets pinned there
     * by the scroll listener, then focuses the input once the scroll ends. A repeat call in SEARCH
     * only refocuses and returns false.
     */
    public boolean activateSearch() {
        if (this.state == SEARCH) {
            activateInputField();
            return false;
        }
        this.inputView.setHint("Search");
        int end = this.headerView.getBottom();
        activateInput(end);
        this.state = SEARCH;
        return true;
    }

    public boolean deactivateSearch() {
        if (this.state != SEARCH) {
            return false;
        }
        deactivateInput();
        this.state = BROWSE;
        // Results are faded only when some of them are showing.
        if (this.searchResultsView.getAlpha() > 0.0f) {
            animateOut(this.searchResultsView);
        }
        return true;
    }

    /**
     * Locks scrolling, hides the menu and animates the logo margins over 500 ms. ObjectAnimator
     * reaches the margins through setSplashTop and setSplashBottom by the property names splashTop
     * and splashBottom.
     */
    public boolean activateSplash() {
        if (this.state == SPLASH) {
            return false;
        }
        this.scrollView.setScrollable(false);
        this.scrollView.setVerticalScrollBarEnabled(false);
        animateOut(this.menuView);
        // Splits the space below the header into thirds. With a 1920 px display and a 240 px
        // header the padding is 560, giving a top margin of 560 and a bottom margin of 1120 plus
        // the menu height.
        int splashPadding = (this.splashHeight - this.headerHeight) / 3;
        // With a single target value, the animator starts from what getSplashTop returns.
        PropertyValuesHolder topHolder = PropertyValuesHolder.ofInt("splashTop", splashPadding);
        final ObjectAnimator splashTop = ObjectAnimator.ofPropertyValuesHolder(this, topHolder);
        PropertyValuesHolder bottomHolder = PropertyValuesHolder.ofInt("splashBottom", (splashPadding * 2) + this.menuView.getMeasuredHeight());
        final ObjectAnimator splashBottom = ObjectAnimator.ofPropertyValuesHolder(this, bottomHolder);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(splashTop, splashBottom);
        set.setDuration(500L);
        set.start();
        this.state = SPLASH;
        return true;
    }

    public boolean deactivateSplash() {
        return deactivateSplash(null);
    }

    /**
     * Unlocks scrolling, animates both logo margins to zero over 500 ms and fades the menu in
     * after that. The given listener, if any, hears the end of the menu fade, not the end of the
     * margin animation. The mode becomes BROWSE at once, before any of this finishes.
     */
    public boolean deactivateSplash(final EmptyAnimatorListener listener) {
        if (this.state != SPLASH) {
            return false;
        }
        this.scrollView.setScrollable(true);
        this.scrollView.setVerticalScrollBarEnabled(true);
        PropertyValuesHolder topHolder = PropertyValuesHolder.ofInt("splashTop", 0);
        final ObjectAnimator splashTop = ObjectAnimator.ofPropertyValuesHolder(this, topHolder);
        PropertyValuesHolder bottomHolder = PropertyValuesHolder.ofInt("splashBottom", 0);
        final ObjectAnimator splashBottom = ObjectAnimator.ofPropertyValuesHolder(this, bottomHolder);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(splashTop, splashBottom);
        set.setDuration(500L);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener == null) {
                    DiscoveryView.animateIn(DiscoveryView.this.menuView);
                } else {
                    DiscoveryView.animateIn(DiscoveryView.this.menuView, listener);
                }
            }
        });
        set.start();
        this.state = BROWSE;
        return true;
    }

    /**
     * Animation setter for the logo's bottom margin. Assigning the params back makes the view lay
     * out again on each frame.
     */
    public void setSplashBottom(int value) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.logoView.getLayoutParams();
        params.bottomMargin = value;
        this.logoView.setLayoutParams(params);
    }

    /**
     * Read by ObjectAnimator for the starting value.
     */
    public int getSplashBottom() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.logoView.getLayoutParams();
        return params.bottomMargin;
    }

    /**
     * Animation setter for the logo's top margin, paired with getSplashTop.
     */
    public void setSplashTop(int value) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.logoView.getLayoutParams();
        params.topMargin = value;
        this.logoView.setLayoutParams(params);
    }

    public int getSplashTop() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.logoView.getLayoutParams();
        return params.topMargin;
    }

    /**
     * Shared by search and code entry. It scrolls to end and focuses the input when the scroll
     * finishes. Meanwhile the scan button and scrolling are disabled, and the content overlay
     * fades in to catch the taps that leave the mode.
     */
    private void activateInput(int end) {
        animateTo(end, new FinishedListener() {
            @Override
            public void onFinished() {
                DiscoveryView.this.activateInputField();
            }
        });
        this.scanView.setClickable(false);
        this.scrollView.setScrollable(false);
        this.contentOverlay.setClickable(true);
        animateIn(this.contentOverlay);
    }

    /**
     * Makes the input focusable, focuses it as if touched and forces the soft keyboard open. With
     * SHOW_FORCED the keyboard stays until it is hidden explicitly, as deactivateInput does.
     */
    private void activateInputField() {
        this.inputView.setFocusable(true);
        this.inputView.requestFocusFromTouch();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.inputView, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Reverses activateInput and scrolls back to the top with no callback.
     */
    private void deactivateInput() {
        this.inputView.setFocusable(false);
        // Clearing the text fires the text watcher first, so the overlay lines below decide the
        // overlay's final clickable state and visibility.
        this.inputView.setText("");
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.inputView.getWindowToken(), 0);
        animateTo(0, null);
        this.scanView.setClickable(true);
        this.scrollView.setScrollable(true);
        this.contentOverlay.setClickable(false);
        this.contentOverlay.setClickable(false);
        animateOut(this.contentOverlay);
    }

    /**
     * Hooks for subclasses; here they only log the value at error level.
     */
    protected void onSearch(String term) {
        Log.e("SEARCH", term);
    }

    protected void onCode(String code) {
        Log.e("CODE", code);
    }

    protected void onScan(String data) {
        Log.e("SCAN", data);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor nothing is looked up or wired.
        if (!isInEditMode()) {
            this.headerView = findViewById(R.id.header);
            this.headerOverlay = findViewById(R.id.header_overlay);
            this.inputContainerView = findViewById(R.id.input_container);
            this.inputView = (TextView) findViewById(R.id.input);
            ImageView left = (ImageView) findViewById(R.id.input_left);
            // The icon's drawable must be a TransitionDrawable or this cast fails. Cross-fading
            // makes the first layer fade out while the second fades in.
            this.inputLeftDrawable = (TransitionDrawable) left.getDrawable();
            this.inputLeftDrawable.setCrossFadeEnabled(true);
            this.contentView = findViewById(R.id.content);
            this.contentOverlay = findViewById(R.id.content_overlay);
            this.codeView = findViewById(R.id.code);
            this.codeDescriptionView = findViewById(R.id.code_description);
            this.searchResultsView = findViewById(R.id.search_results);
            this.logoView = findViewById(R.id.logo);
            this.scanView = findViewById(R.id.scan);
            this.scrollView = (ObservableScrollView) findViewById(R.id.scroll);
            this.scrollOverlay = findViewById(R.id.scroll_overlay);
            this.menuView = findViewById(R.id.menu);
            this.scannerLoading = findViewById(R.id.scanner_loading);
            this.scannerOverlay = findViewById(R.id.scanner_overlay);
            this.scannerView = (ZXingScannerView) findViewById(R.id.scanner);
            // Centers the loading indicator on the scanner's viewfinder frame
            this.scannerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    DiscoveryView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                    int progressHeight = DiscoveryView.this.scannerLoading.getMeasuredHeight();
                    // The served scanner keeps its view finder private: it is the IViewFinder
                    // child that the scanner adds once the camera starts.
                    Rect rect = null;
                    for (int i = 0; i < DiscoveryView.this.scannerView.getChildCount(); i++) {
                        View child = DiscoveryView.this.scannerView.getChildAt(i);
                        if (child instanceof IViewFinder) {
                            rect = ((IViewFinder) child).getFramingRect();
                        }
                    }
                    if (rect != null) {
                        ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) DiscoveryView.this.scannerLoading.getLayoutParams();
                        // Centres the spinner vertically on the framing rectangle. For example, a
                        // frame from 300 to 900 with an 80 px spinner gives 300 + 300 - 40 = 560.
                        contentParams.topMargin = (rect.top + (rect.height() / 2)) - (progressHeight / 2);
                        DiscoveryView.this.scannerLoading.setLayoutParams(contentParams);
                        return true;
                    }
                    return true;
                }
            });
            this.scannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
                @Override
                public void handleResult(Result rawResult) {
                    // The overlay and spinner appear as soon as a result arrives, and the result's
                    // string form goes to onScan.
                    String data = rawResult.toString();
                    DiscoveryView.animateIn(DiscoveryView.this.scannerOverlay, DiscoveryView.this.scannerLoading);
                    DiscoveryView.this.onScan(data);
                }
            });
            View lightView = findViewById(R.id.light);
            lightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscoveryView.this.scannerView.toggleFlash();
                }
            });
            this.scrollView.setListener(new ObservableScrollView.Listener() {
                @Override
                public void onScroll(int scroll) {
                    // How much header is left above the input bar. With a 240 px header, scroll 60
                    // leaves 180: the bar stays put and the logo and code button fade to 0.75.
                    // Scroll 300 gives -60: the bar is shifted down 60 px to stay pinned and the
                    // alpha is 0.
                    int spaceAboveSearch = DiscoveryView.this.headerHeight - scroll;
                    DiscoveryView.this.inputContainerView.setTranslationY(Math.max(0, -spaceAboveSearch));
                    float searchFadeAlpha = (float) Math.max(0, spaceAboveSearch) / DiscoveryView.this.headerHeight;
                    DiscoveryView.this.codeView.setAlpha(searchFadeAlpha);
                    DiscoveryView.this.logoView.setAlpha(searchFadeAlpha);
                    // In CODE mode activateCode keeps the scan button hidden, so scrolling must
                    // not fade it back.
                    if (DiscoveryView.this.state != CODE) {
                        DiscoveryView.this.scanView.setAlpha(searchFadeAlpha);
                    }
                }
            });
            this.scrollOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscoveryView.this.deactivateScan();
                }
            });
            // Setting a click listener makes the view clickable, so this resets it; only
            // activateScan and deactivateScan toggle it afterwards.
            this.scrollOverlay.setClickable(false);
            this.codeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the code button are ignored during the splash.
                    if (DiscoveryView.this.state != SPLASH) {
                        DiscoveryView.this.activateCode();
                    }
                }
            });
            this.scanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscoveryView.this.activateScan();
                }
            });
            this.inputView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the input enters search from browse or refocuses it in search,
                    // refocuses it in code mode, and does nothing while scanning or on the splash.
                    if (DiscoveryView.this.state == BROWSE || DiscoveryView.this.state == SEARCH) {
                        DiscoveryView.this.activateSearch();
                    } else if (DiscoveryView.this.state == CODE) {
                        DiscoveryView.this.activateCode();
                    }
                }
            });
            this.inputView.addTextChangedListener(new EmptyTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    String term = s.toString();
                    // Emptying the text while results show swaps them back for the dimming
                    // overlay, in any mode. Non-empty text in SEARCH swaps the other way and
                    // passes every change to onSearch; in other modes non-empty text does nothing
                    // here.
                    if (TextUtils.isEmpty(term)) {
                        if (DiscoveryView.this.searchResultsView.getAlpha() > 0.0f) {
                            DiscoveryView.this.contentOverlay.setClickable(true);
                            DiscoveryView.animateIn(DiscoveryView.this.contentOverlay);
                            DiscoveryView.animateOut(DiscoveryView.this.searchResultsView);
                        }
                    } else if (DiscoveryView.this.state == SEARCH) {
                        // Swaps only when the results are fully transparent, so later keystrokes
                        // do not restart the fade.
                        if (DiscoveryView.this.searchResultsView.getAlpha() == 0.0f) {
                            DiscoveryView.this.contentOverlay.setClickable(false);
                            DiscoveryView.animateOut(DiscoveryView.this.contentOverlay);
                            DiscoveryView.animateIn(DiscoveryView.this.searchResultsView);
                        }
                        DiscoveryView.this.onSearch(term);
                    }
                }
            });
            this.contentOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the call that matches the current mode acts; the other returns false.
                    DiscoveryView.this.deactivateSearch();
                    DiscoveryView.this.deactivateCode();
                }
            });
            // Reset for the same reason as the scroll overlay; activateInput and deactivateInput
            // toggle it.
            this.contentOverlay.setClickable(false);
            this.inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // In SEARCH, an action on empty text leaves search; otherwise it hides the
                    // keyboard and consumes the action. In CODE, non-empty text goes to onCode,
                    // and false is returned so the editor's default action handling still runs.
                    if (DiscoveryView.this.state == SEARCH) {
                        if (DiscoveryView.this.inputView.getText().length() == 0) {
                            return DiscoveryView.this.deactivateSearch();
                        }
                        InputMethodManager imm = (InputMethodManager) DiscoveryView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true;
                    } else if (DiscoveryView.this.state == CODE) {
                        String code = DiscoveryView.this.inputView.getText().toString();
                        if (TextUtils.isEmpty(code)) {
                            return false;
                        }
                        DiscoveryView.this.onCode(code);
                        return false;
                    } else {
                        return false;
                    }
                }
            });
            // Measures layout once, sizes the content and search results, then starts the splash
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    DiscoveryView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                    WindowManager wm = (WindowManager) DiscoveryView.this.getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    // The splash spacing uses the full display height, not this view's.
                    DiscoveryView.this.splashHeight = display.getHeight();
                    DiscoveryView.this.searchContainerHeight = DiscoveryView.this.inputContainerView.getMeasuredHeight();
                    DiscoveryView.this.headerHeight = DiscoveryView.this.headerView.getMeasuredHeight();
                    ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) DiscoveryView.this.contentView.getLayoutParams();
                    // The content starts below the search bar's height.
                    contentParams.topMargin = DiscoveryView.this.searchContainerHeight;
                    DiscoveryView.this.contentView.setLayoutParams(contentParams);
                    int viewHeight = DiscoveryView.this.scrollView.getMeasuredHeight();
                    ViewGroup.LayoutParams params = DiscoveryView.this.searchResultsView.getLayoutParams();
                    // Results fill the scroll view below the search bar. For example, 1700 - 150
                    // gives 1550 px.
                    params.height = viewHeight - DiscoveryView.this.searchContainerHeight;
                    DiscoveryView.this.searchResultsView.setLayoutParams(params);
                    // Runs last because it needs the heights measured above.
                    DiscoveryView.this.initSplash();
                    return true;
                }
            });
        }
    }

    /**
     * Animates the scroll view's scrollY from its current value to end. The optional listener runs
     * when the animation ends, which also happens after a cancel.
     */
    private void animateTo(int end, final FinishedListener listener) {
        int start = this.scrollView.getScrollY();
        ObjectAnimator animator = ObjectAnimator.ofInt(this.scrollView, "scrollY", start, end);
        if (listener != null) {
            animator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onFinished();
                }
            });
        }
        animator.start();
    }

    /**
     * Sets the logo margins straight to their splash values without animation, locks scrolling and
     * hides the menu. Because state is already SPLASH, the following activateSplash returns at
     * once. Five seconds later deactivateSplash animates into BROWSE.
     */
    private void initSplash() {
        int splashPadding = (this.splashHeight - this.headerHeight) / 3;
        setSplashTop(splashPadding);
        setSplashBottom((splashPadding * 2) + this.menuView.getMeasuredHeight());
        this.scrollView.setScrollable(false);
        this.scrollView.setVerticalScrollBarEnabled(false);
        this.menuView.setAlpha(0.0f);
        this.state = SPLASH;
        activateSplash();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                DiscoveryView.this.deactivateSplash();
            }
        }, 5000L);
    }
}
