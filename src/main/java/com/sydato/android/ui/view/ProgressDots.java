/*
 * Draws a looping loading indicator: a background drawable with three dot drawables on top, where
 * only one dot is visible at a time. Each draw reads the clock relative to when the view was
 * created and takes that time modulo a 1200 ms cycle. It then finds which 400 ms third is active,
 * maps the position inside that third to an alpha along a parabola, and gives the other two dots
 * alpha 0. It then draws and requests another frame at once, so the animation keeps running. The
 * drawables come from resource ids or from styled attributes, and all four must be non-null.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;

public class ProgressDots extends View {
    /**
     * The cycle is three sections of SECTION_LENGTH, one per dot.
     */
    private final int PERIOD_LENGTH = 1200;

    private final int SECTION_LENGTH = 400;
    private final int SECTION_END_1 = 400;
    private final int SECTION_END_2 = 800;

    private final Drawable[] DOTS = new Drawable[3];
    private Drawable dotsBackground;

    /**
     * The animation phase is measured from construction time, so two instances created at
     * different moments pulse out of step.
     */
    private final long START_TIME = System.currentTimeMillis();

    public ProgressDots(Context context, int firstDot, int secondDot, int thirdDot,
            int backgroundDots) {
        super(context);

        init(firstDot, secondDot, thirdDot, backgroundDots);
    }


    public ProgressDots(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initFromAttributes(attrs);
    }

    public ProgressDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    /*
     * Transform a linear progression to an ease-in ease-out progression using
     * a parabola
     */
    private int progressToAlpha(float progress) {
        // Progress 0 gives 255, 0.5 gives (1 - 0.25) × 255 = 191, and 1 gives 0, so each dot
        // starts opaque and fades out over its section.
        return (int)((-progress*progress+1) * 255);
    }

    /*
     * Transform a local position within a section (0 to 400)
     * to a progress in the range 0 to 1.
     */
    private float sectionPositionToProgress(long position) {
        // For example, position 200 gives 0.5.
        return position / (float)SECTION_LENGTH;
    }

    /*
     * Transform a global position (starting at the 0th dot and going to the 2nd dot)
     * to a local position starting at 0 and going to 400.
     */
    private long periodPositionToSectionPosition(long globalPos, int dotSection) {
        // For example, global position 950 in section 2 gives local position 150.
        switch (dotSection) {
            case 0 :
                return globalPos;
            case 1 :
                return globalPos - SECTION_END_1;
            default :
                return globalPos - SECTION_END_2;
        }
    }

    /*
     * Compute which dot section (0, 1, or 2) a global position is located in
     */
    private int periodPositionToSection(long pos) {
        // The boundaries are exclusive on the upper side: 399 gives 0, 400 gives 1, and 800 gives
        // 2.
        return pos < SECTION_END_1 ?
                    0 :
                pos < SECTION_END_2 ?
                    1 :
                2;
    }

    private long getPeriodPosition() {
        // For example, 2650 ms after construction the position is 2650 % 1200 = 250.
        return (System.currentTimeMillis() - START_TIME) % PERIOD_LENGTH;
    }

    public ProgressDots  setDots(Drawable dot1, Drawable dot2, Drawable dot3) {
        // Because this throws, a layout that leaves out any dot attribute fails while the view is
        // being constructed.
        if (dot1 == null || dot2 == null || dot3 == null) {
            throw new IllegalStateException("dot1, dot2, and dot3 must exist and be valid drawables");
        }
        DOTS[0] = dot1;
        DOTS[1] = dot2;
        DOTS[2] = dot3;

        // All four drawables get bounds at their intrinsic size anchored at (0,0), so they overlap
        // at the view's top-left corner.
        setBounds(dot1);
        setBounds(dot2);
        setBounds(dot3);

        return ProgressDots.this;
    }

    public ProgressDots setDotsBackground(Drawable dotsBackground) {
        if (dotsBackground == null) {
            throw new IllegalStateException("dotsBackground must be a valid drawable");
        }
        this.dotsBackground = dotsBackground;

        setBounds(dotsBackground);

        return ProgressDots.this;
    }

    private int[] getDotAlphas() {
        long globalPosition = getPeriodPosition();
        // Which dot is active?
        int activeDot = periodPositionToSection(globalPosition);

        // What is the local position along that dot?
        long sectionPosition = periodPositionToSectionPosition(globalPosition, activeDot);

        // What is that equivalent of that position in the range 0f to 1f ?
        float progress = sectionPositionToProgress(sectionPosition);

        // Convert that progress to a 0 to 255 range for alpha
        int activeDotAlpha = progressToAlpha(progress);


        int[] dotAlphas = new int[3];

        // Exactly one entry ends up non-zero: the one for the active dot.
        dotAlphas[0] = activeDot == 0 ?
                activeDotAlpha :
                0;

        dotAlphas[1] = activeDot == 1 ?
                activeDotAlpha :
                0;

        dotAlphas[2] = activeDot == 2 ?
                activeDotAlpha :
                0;

        return dotAlphas;
    }

    private void setBounds(Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    private void init(Drawable dot1, Drawable dot2, Drawable dot3, Drawable dotsBackground) {
        setDots(dot1, dot2, dot3);
        setDotsBackground(dotsBackground);
    }

    private void init(int firstDot, int secondDot, int thirdDot, int backgroundDots) {
        Resources res = getResources();
        Drawable dot1 = res.getDrawable(firstDot);
        Drawable dot2 = res.getDrawable(secondDot);
        Drawable dot3 = res.getDrawable(thirdDot);
        Drawable bg = res.getDrawable(backgroundDots);

        init(dot1, dot2, dot3, bg);
    }

    private void initFromAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressDots);

        // Indexes 0 to 3 are positions within the R.styleable.ProgressDots attribute array.
        Drawable dot1 = a.getDrawable(0);
        Drawable dot2 = a.getDrawable(1);
        Drawable dot3 = a.getDrawable(2);
        Drawable dotsBackground = a.getDrawable(3);

        init(dot1, dot2, dot3, dotsBackground);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view is always exactly the size of the background
        // drawable.
        setMeasuredDimension(dotsBackground.getIntrinsicWidth(), dotsBackground.getIntrinsicHeight());
    }

    private void setAlphas() {
        int[] dotAlphas = getDotAlphas();

        DOTS[0].setAlpha(dotAlphas[0]);
        DOTS[1].setAlpha(dotAlphas[1]);
        DOTS[2].setAlpha(dotAlphas[2]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setAlphas();

        dotsBackground.draw(canvas);

        DOTS[0].draw(canvas);
        DOTS[1].draw(canvas);
        DOTS[2].draw(canvas);

        // Requesting another draw from inside onDraw keeps the animation running for as long as
        // the view is being drawn.
        postInvalidate();

    super.onDraw(canvas);
    }
}
