/*
 * Base for a drop-down popup tied to an anchor view. The constructor inflates the subclass's
 * layout into a wrap-content PopupWindow. Because the class is also a click listener, setting it
 * on the anchor makes the popup show on tap.
 */
package com.sydato.android.ui.view;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sydato.android.R;

public abstract class PopupView implements View.OnClickListener {

    protected final View anchor;
    protected final View container;
    protected final PopupWindow popup;

    protected abstract int getPopupResource();

    @Override
    public void onClick(final View v) {
        show();
    }

    public void show() {
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /**
     * getPopupResource is called before the subclass constructor body runs, so it must not depend
     * on the subclass's own fields.
     */
    public PopupView(final View anchor) {
        final LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
        container = inflater.inflate(getPopupResource(), null);

        popup = new PopupWindow(container, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(anchor.getResources().getDrawable(R.drawable.action_bar_popup_bgd));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // PopupWindow.setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            popup.setElevation(10f);
        }

        this.anchor = anchor;
    }

}
