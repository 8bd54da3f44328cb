package com.sydato.android.activity;

import android.content.Context;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.LayoutInflaterFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Generic layout inflater that can be applied to any inflater. You can optionally pass
 * a filter to filter which layouts should be inflated.
 *
 * @see android.support.v4.view.LayoutInflaterFactory
 */
public class LayoutInterceptor implements LayoutInflaterFactory {

    /**
     * Apply the Layout interceptor with an allow-all filter.
     *
     * @param inflater the inflater to apply the interceptor too.
     */
    public static void apply(LayoutInflater inflater) {
        // A null filter is replaced by the allow-all filter in the constructor.
        apply(inflater, null);
    }

    /**
     * Apply the LayoutInterceptor on the specified inflater with a filter.
     *
     * @param inflater the inflater to apply the interceptor too.
     * @param filter the filter to use (may be null, in which case everything is allowed);
     */
    public static void apply(LayoutInflater inflater, Filter filter) {
        final LayoutInterceptor factory = new LayoutInterceptor(inflater, filter);
        // The inflater keeps at most one factory, so this applies only if none was set before.
        LayoutInflaterCompat.setFactory(inflater, factory);
    }

    private final LayoutInflater inflater;
    private final Filter filter;

    /**
     * {@inheritDoc}
     *
     * @see android.support.v4.view.LayoutInflaterFactory
     */
    @Override
    public View onCreateView(View parent, String name, Context context,
        AttributeSet attrs) {

        View view = null;

        // A rejected tag becomes a zero-size placeholder, so the layout still inflates without it.
        if (!filter.allow(name, context, attrs)) {
            view = new EmptyViewGroup(context);
        } else {
            // Only tags with a class attribute are built here; returning null leaves the view to
            // the inflater's default handling.
            final String toIntercept = attrs.getAttributeValue(null, "class");

            if (toIntercept != null) {
                try {
                    // An unknown class is ignored and null returned, falling back to default
                    // inflation.
                    view = inflater.createView(toIntercept, null, attrs);
                } catch (ClassNotFoundException ignored) {}
            }
        }

        return view;
    }

    private LayoutInterceptor(LayoutInflater inflater, Filter filter) {
        this.inflater = inflater;

        // Null filter means allow everything, so onCreateView never has to check for null.
        if (filter == null) {
            this.filter = ALLOW_ALL;
        } else {
            this.filter = filter;
        }
    }

    private static final Filter ALLOW_ALL = new Filter() {
        @Override
        public boolean allow(String name, Context context, AttributeSet attrs) {
            return true;
        }
    };

    private static class EmptyViewGroup extends ViewGroup {
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures the placeholder at exactly 0 by 0 whatever the parent asks.
            int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            super.onMeasure(width, width);
        }

        @Override
        public LayoutParams getLayoutParams() {
            LayoutParams params = super.getLayoutParams();
            // Margins are zeroed on every read so the hidden view takes no space around it either.
            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) params;
                marginLayoutParams.leftMargin = 0;
                marginLayoutParams.topMargin = 0;
                marginLayoutParams.rightMargin = 0;
                marginLayoutParams.bottomMargin = 0;
            }
            return params;
        }

        public EmptyViewGroup(Context context) {
            super(context);
        }
    }
}
