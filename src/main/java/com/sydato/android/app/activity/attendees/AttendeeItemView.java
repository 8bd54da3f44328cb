/*
 * Base attendee row showing a formatted name, a title and an avatar thumbnail for a PublicUser. At
 * inflation it looks up its child views and decides once whether to load small avatar images;
 * setItem then fills them. Subclasses reuse the protected fields and extend setItem.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.NetworkUtil;

public class AttendeeItemView extends LinearLayout {

    protected TextView mNameView;
    protected TextView mTitleView;
    protected boolean mLoadSmallImage = false;
    protected ImageView mAvatarView;
    protected ItemActionListener mItemActionListener;


    public AttendeeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(PublicUser item) {
        // A null item leaves the row showing whatever it showed before.
        if (null != item) {
            mNameView.setText(LocaleUtil.getName(getContext(),
                    item.getFirstName(), item.getLastName()));
            AccountUtil.setTitleView(item, mTitleView);
            setAvatar(item);
        }
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.mItemActionListener = itemActionListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            // Small images are used when the connection is not fast, or when the screen is not
            // extra-high density. For example, a fast connection on a high-density but not
            // extra-high screen still loads small images.
            mLoadSmallImage = !NetworkUtil.isConnectedFast(getContext()) ||
                    !DisplayUtil.isXHighDensityDisplay(getContext());

            mNameView = (TextView) findViewById(R.id.name);
            mTitleView = (TextView) findViewById(R.id.title);
            mAvatarView = (ImageView) findViewById(R.id.avatar);
        }
    }

    private void setAvatar(PublicUser user) {
        String avatarUrl = user.getAvatarUrl();
        AccountUtil.setAvatarThumbnail(getContext(), mAvatarView, avatarUrl, user.getFirstName(), mLoadSmallImage);
    }

    public interface ItemActionListener {
        void onSuccess();
        void onError();
    }
}
