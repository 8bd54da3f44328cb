/*
 * Shows a map image with tappable rectangular regions, each linked to a value, and marks the
 * selected region with a pin. The calls must come in order: setBitmap loads or scales the image
 * and caches the padding used to place regions, initOverlays creates the target and pin overlays,
 * then addTarget registers regions and display shows the image. Taps reach the target overlay,
 * which calls onHit or onMiss through targetListener. setSelection and clearSelection do the same
 * from code. Both paths update selected, move the pin and notify the Listener. Almost every public
 * method does nothing while no bitmap is loaded.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.sydato.android.util.BitmapDecoder;
import com.sydato.android.util.BitmapUtil;
import com.sydato.android.util.ViewUtils;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MapView<V extends Serializable> extends OverlayView {

    private PinOverlay<V> pinOverlay;
    private TargetOverlay<Region<V>> targetOverlay;

    private Bitmap imageBitmap;

    private Listener<V> listener;
    private ValueComparator<V> comparator;

    private V selected;

    /**
     * Region lists keyed by value, filled only by addTarget while a bitmap is loaded; one value
     * can own several regions.
     */
    private final Map<V, List<Region<V>>> regions = new HashMap<V, List<Region<V>>>();

    private Context mContext;

    public static class BitmapTooLargeException extends Exception {}

    public interface Listener<V> {

        void onSelected(V value);

        void onSelectionChanged(V newValue);

        void onUnselected();

    }

    public interface ValueComparator<V> {

        boolean areSame(V value, V other);

    }

    public static class Region<V> extends RectF implements Serializable {

        protected final V value;

        public Region(V value, float left, float top, float right, float bottom) {
            super(left, top, right, bottom);
            this.value = value;
        }

    }

    /**
     * Routes the target overlay's hit results back to the view; installed by initListeners.
     */
    private final TargetOverlay.TargetListener<Region<V>> targetListener = new TargetOverlay.TargetListener<Region<V>>() {
        @Override
        public void onHit(Region<V> value) {
            MapView.this.onHit(value);
        }

        @Override
        public void onMultiHit(List<Region<V>> values) {
            // just select top item
            Region<V> topValue = values.get(0);
            MapView.this.onHit(topValue);
        }

        @Override
        public void onMiss() {
            MapView.this.onMiss();
        }

    };
    /**
     * Cached by setBitmap: 1 - 2 × padding, so padding 0.1 gives 0.8.
     */
    private float imagePaddingScale;
    private float imagePadding;

    protected abstract Drawable getSelectedPinDrawable();

    public MapView(final Context context) {
        super(context);
        this.mContext = context;
    }

    public MapView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public MapView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * Selects every region of the given values, puts the pin on the first region found and reports
     * onSelected, even if something was already selected. The overlays must already exist, so
     * initOverlays has to run first. Values with no regions are skipped. If nothing matches, the
     * hit list is set empty and the pin and listener are left alone.
     */
    public void setSelection(List<V> values) {
        if (imageBitmap == null) return;

        List<Region<V>> selections = new ArrayList<Region<V>>();
        final List<PointF> pins = new ArrayList<PointF>();

        for (V sourceValue : values) {
            // With a comparator, the value is swapped for the matching stored key, so that the
            // HashMap lookup below can find it.
            V value = getRegionKey(sourceValue);

            if (value != null) {
                List<Region<V>> found = regions.get(value);
                if (found != null) {
                    selections.addAll(found);
                }
            }
        }

        for (Region<V> pin : selections) {
            pins.add(new PointF(pin.centerX(), pin.centerY()));
        }

        targetOverlay.setHit(selections);

        if (!pins.isEmpty()) {
            selected = selections.get(0).value;
            pinOverlay.setSelected(pins.get(0), selected);
            if (hasListener()) {
                listener.onSelected(selected);
            }
        }

    }

    /**
     * Returns true only when a selection existed and a listener was told of the unselect.
     */
    public boolean clearSelection() {
        if (imageBitmap == null) return false;
        return onMiss();
    }

    /**
     * Maps coordinates into the padded image area. For example, with padding 0.1 the scale is 0.8,
     * so left 0.5 becomes 0.5 × 0.8 + 0.1 = 0.5 and width 0.2 becomes 0.16. The region is always
     * returned, but it is registered only when a bitmap is loaded.
     */
    public Region<V> addTarget(final V value, float left, float top, float width, float height) {
        left = left * imagePaddingScale + imagePadding;
        top = top * imagePaddingScale + imagePadding;
        width = width * imagePaddingScale;
        height = height * imagePaddingScale;

        Region<V> region = new Region<V>(value, left, top, left + width, top + height);

        if (imageBitmap != null) {

            targetOverlay.addTarget(region);

            addRegion(value, region);
        }

        return region;
    }

    public void setBitmap(final String imagePath, final int w, final float imagePadding)
            throws BitmapTooLargeException {

        BitmapDecoder bitmapDecoder = null;
        // For example, padding 0.1 leaves 0.8 of the size for the image itself.
        float imagePaddingMultiplier = 1f - (imagePadding * 2);
        //Cache these values so they can be used in addTarget()
        try {
            this.imagePaddingScale = imagePaddingMultiplier;
            this.imagePadding = imagePadding;

            bitmapDecoder = new BitmapDecoder(imagePath, w, imagePadding);

            // The early return skips decode(), so the scaled bitmap is kept. If it is still larger
            // than the maximum texture size, it is freed and the caller gets
            // BitmapTooLargeException.
            if (!bitmapDecoder.isValidTextureSize(mContext)) {//If this bitmap is too large, scale it and return
                imageBitmap = BitmapUtil.scaleFloorPlan(imagePath, w);

                int maxTextureSize = com.sydato.android.util.Util.getMaxTextureSize(mContext);
                if (imageBitmap != null &&//If we were somehow given null, skip here and assume it will work
                        (imageBitmap.getWidth() > maxTextureSize || imageBitmap.getHeight() > maxTextureSize)) {//If we still have a problem, let the caller know
                    imageBitmap.recycle();
                    imageBitmap = null;
                    throw new BitmapTooLargeException();
                }
                return;
            }

            imageBitmap = bitmapDecoder.decode();
        } catch (OutOfMemoryError error) {
            throw new BitmapTooLargeException();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }


    public void setBitmap(final Bitmap bitmap) throws BitmapTooLargeException {
        try {
            imageBitmap = bitmap;
        } catch (OutOfMemoryError error) {
            throw new BitmapTooLargeException();
        }
    }


    /**
     * Shows the loaded bitmap and fades the view in; does nothing if no bitmap has been set.
     */
    public void display() {
        if (imageBitmap == null) return;
        setImageBitmap(imageBitmap);

        requestLayout();
        postInvalidate();
        ViewUtils.fadeViewIn(this);
    }

    public void initOverlays() {
        if (imageBitmap == null) return;

        pinOverlay = makePinOverlay();
        targetOverlay = makeTargetOverlay();

        attachOverlays();
        initListeners();
    }

    /**
     * Frees the image and the target overlay's bitmap. Afterwards the null bitmap makes the
     * selection and region methods do nothing.
     */
    public void recycle() {
        cleanup();

        if (imageBitmap != null) {
            imageBitmap.recycle();
            imageBitmap = null;
        }

        if (targetOverlay != null) {
            targetOverlay.recycleBitmap();
        }

        System.gc();
    }

    public void setListener(final Listener<V> listener) {
        this.listener = listener;
    }

    public void setComparator(final ValueComparator<V> comparator) {
        this.comparator = comparator;
    }

    @Override
    public String toString() {
        return this.targetOverlay.toString();
    }

    /**
     * Linear search over the keys when a comparator is set; otherwise the value's own equals and
     * hashCode decide the lookup.
     */
    private V getRegionKey(V value) {
        if (comparator != null) {
            return get(comparator, regions.keySet(), value);
        } else {
            return value;
        }
    }

    private void addRegion(V value, Region<V> region) {
        if (imageBitmap != null) {
            if (!regions.containsKey(value)) {
                regions.put(value, new ArrayList<Region<V>>());
            }

            List<Region<V>> list = regions.get(value);
            list.add(region);
        }
    }

    private void initListeners() {
        targetOverlay.setTargetListener(targetListener);
    }

    /**
     * If a selection already existed, the listener gets onSelectionChanged; otherwise it gets
     * onSelected. In both cases the pin moves to the region's centre.
     */
    private void onHit(Region<V> value) {

        if (imageBitmap == null) return;

        if (value != selected) {
            boolean hasSelection = hasSelection();
            this.selected = value.value;
            this.pinOverlay.setSelected(value.centerX(), value.centerY(), selected);

            if (hasListener()) {
                if (hasSelection) {
                    listener.onSelectionChanged(selected);
                } else {
                    listener.onSelected(value.value);
                }
            }
        }
    }

    /**
     * Always clears selected and the pin. Returns true only when something had been selected and a
     * listener was notified.
     */
    private boolean onMiss() {
        boolean onUnselect = false;

        if (imageBitmap == null) return onUnselect;

        boolean hasSelection = hasSelection();
        this.selected = null;
        this.pinOverlay.clearSelected();

        if (hasSelection && hasListener()) {
            listener.onUnselected();
            onUnselect = true;
        }

        return onUnselect;
    }

    @SuppressWarnings("unchecked")
    private PinOverlay makePinOverlay() {
        PinOverlay<V> result = new PinOverlay<V>();
        // Slot 0 holds the drawable for the selected pin; setSelected in setSelection and onHit
        // draw with it.
        result.setPinDrawable(0, getSelectedPinDrawable());
        return result;
    }

    private TargetOverlay<Region<V>> makeTargetOverlay() {
        return new TargetOverlay<Region<V>>();
    }

    private void attachOverlays() {
        attach(targetOverlay);
        attach(pinOverlay);
    }

    private boolean hasSelection() {
        return selected != null;
    }

    private boolean hasListener() {
        return listener != null;
    }

    /**
     * Returns the first value the comparator matches, or null. HashMap key order is unspecified,
     * so when several keys match, which one is returned is not fixed.
     */
    private static <T> T get(final ValueComparator<T> comparator, final Iterable<T> values, final T match) {
        for (final T value : values) {
            if (comparator.areSame(value, match)) {
                return value;
            }
        }
        return null;
    }

}
