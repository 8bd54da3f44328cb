/*
 * A GridView that measures itself to its full content height instead of scrolling, and draws an
 * optional nine-patch mask on top of its cells. The scrollbar is turned off in each constructor.
 * Focus requests are answered without ever reaching a child.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sydato.android.R;

import java.util.ArrayList;

public class ExpandedGridView extends GridView {
	
	/**
	 * Set by setUseOverlay and read on each draw, so a change shows at the next redraw.
	 */
	private boolean useOverlay = false;
	
	public ExpandedGridView(Context context) {
		super(context);
		this.setVerticalScrollBarEnabled(false);
	}

	public ExpandedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setVerticalScrollBarEnabled(false);
	}

	public ExpandedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setVerticalScrollBarEnabled(false);
	}
	
	public void setUseOverlay(boolean useOverlay) {
		this.useOverlay = useOverlay;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if(useOverlay) {
			NinePatchDrawable overlay = (NinePatchDrawable) this.getResources().getDrawable(R.drawable.guide_card_mask);
			// Starting the bounds at -5, -5 pushes the mask 5 pixels past the top and left edges.
			overlay.setBounds(-5, -5, this.getMeasuredWidth(), this.getMeasuredHeight());
			overlay.draw(canvas);
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
	    // bits carry the mode. With AT_MOST, the grid reports the height of all its rows.
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);

	    ViewGroup.LayoutParams params = getLayoutParams();
	    // Writing the measured height into the layout params needs them to be set, which is the
	    // case once the view is in a parent.
	    params.height = getMeasuredHeight();
	}

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Claims focus was taken without passing it to any child. Together with the empty
        // focusables list, this keeps keyboard focus out of the grid items.
        return true;
    }

    @Override
    public ArrayList<View> getFocusables(int direction) {
        return new ArrayList<View>();
    }

}
