/*
 * An overlay that fills itself with the nav bar colour and leaves a transparent circle in the
 * middle. An off-screen bitmap is allocated on the first pre-draw pass, once the view has a
 * measured size. Each onDraw punches the circle into that bitmap and copies the bitmap onto the
 * screen. The bitmap is recycled when the view is detached or cleanup is called, after which
 * drawHole draws nothing.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sydato.android.R;
import com.sydato.android.util.DisplayUtil;

public class CircularMaskView extends View {
    private Paint eraserPaint;
    private Canvas pcanvas;
    private Bitmap bitmap;

    public CircularMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEraserPaint();

        // Measured size is known by the first pre-draw, so the bitmap can match the view's
        // dimensions; the listener removes itself so the bitmap is allocated only once.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                CircularMaskView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                createBitmap();
                return true;
            }
        });
    }

    public void cleanup() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        this.pcanvas = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cleanup();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawHole(canvas);
        super.onDraw(canvas);
    }

    private void drawHole(Canvas canvas) {

        int centerY = getMeasuredHeight() / 2;
        int centerX = getMeasuredWidth() / 2;
        int buffer = DisplayUtil.dpToPx(getContext(), 20);
        // Leaves a 20 dp margin above and below the circle; e.g. height 400 px at density 2 gives
        // centerY 200, buffer 40 and radius 160. Views shorter than twice the buffer use centerY
        // with no margin.
        float radius = centerY >= buffer ? (centerY - buffer) : centerY;

        if (pcanvas != null) {
          pcanvas.drawCircle(centerX, centerY, radius, eraserPaint);
        }
        if (bitmap != null) {
          canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    private void createBitmap() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // ARGB_8888 keeps an alpha channel, which the hole needs in order to be see-through.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawColor(getResources().getColor(R.color.navbar_bgd));
    }

    private void setEraserPaint() {
        eraserPaint = new Paint();
        eraserPaint.setAlpha(0x0);
        eraserPaint.setColor(0x0);
        // DST_IN keeps the destination scaled by the source alpha, and with alpha 0 every pixel
        // under the circle becomes fully transparent.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
    }

}
