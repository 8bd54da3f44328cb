/*
 * Supplies the button presentation for sessions with no capacity limit or login requirement: fixed
 * add and remove texts and icons from resources, no status line, and a button that is always
 * enabled with no spinner. LimitedViewModel and RequireLoginViewModel extend it and reuse its
 * context.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;

public class DefaultViewModel extends ViewModel {

    /**
     * Resolves string resources here and in the subclasses.
     */
    protected final SessionDetailsContext context;

    @Override
    public String getStatusString() {
        // Null status text makes SessionActionViewBase.show hide the status line, because
        // TextUtils.isEmpty treats null as empty.
        return null;
    }

    @Override
    public int getStatusIcon() {
        // Zero means no status icon, and show skips setting a drawable for it.
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean shouldShowProgressIndicator() {
        return false;
    }

    @Override
    public boolean shouldShowStatusProgressIndicator() {
        return false;
    }

    public DefaultViewModel(boolean added, SessionDetailsContext context) {
        super(added);
        this.context = context;
    }

    @Override
    protected String getMainAddText() {
        return context.getString(R.string.EVENT_ADD);
    }

    @Override
    protected String getMainRemoveText() {
        return context.getString(R.string.EVENT_REMOVE);
    }

    @Override
    protected int getMainAddIcon() {
        return R.drawable.button_icon_add;
    }

    @Override
    protected int getMainRemoveIcon() {
        return R.drawable.attending_check;
    }

}
