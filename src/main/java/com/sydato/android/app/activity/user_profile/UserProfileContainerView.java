/*
 * Holds the user profile screen: a header with name, title, avatar and a blurred cover, above a
 * ViewPager of profile tabs linked to a TabLayout. onFinishInflate looks up the child views and
 * shows a loading overlay. That overlay stays up until a load event arrives for the currently
 * selected tab. While the view is attached to a window, it receives EventBus events and
 * CurrentUserState updates; attach and detach register and unregister both. Each event and each
 * page change recomputes whether the keyline under the tab group is visible.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeeAdapterItem;
import com.sydato.android.messaging.event.MessagesLoaded;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AvatarPlaceholderDrawer;
import com.sydato.android.util.BlurTransformation;
import com.sydato.android.util.LocaleUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserProfileContainerView extends RelativeLayout {

    private ViewPager mViewPager;
    private ProfilePageAdapter mPageAdapter;
    private ImageView mAvatar;
    private ImageView mCoverImage;
    private TextView mName;
    private TextView mTitle;

    View mLoadingOverlay;
    private TabLayout mTabLayout;
    private View mTabGroupKeyline;

    /**
     * Only redraws the header when the changed user is the signed-in account, so updates about
     * other users never overwrite the shown profile.
     */
    private SmartObserver<CurrentUser> currentUserSmartObserver = new SmartObserver<CurrentUser>() {
        @Override
        public void update(CurrentUser currentUser) {
            if (currentUser != null && AccountUtil.isCurrentUser(getContext(), currentUser)) {
                setView(currentUser);
            }
        }
    };

    public UserProfileContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        CurrentUserState.getInstance(getContext()).addObserver(currentUserSmartObserver);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        CurrentUserState.getInstance(getContext()).deleteObserver(currentUserSmartObserver);
    }

    /**
     * Out-of-range indices are ignored, so with two pages setPage(2) or setPage(-1) leaves the
     * current page unchanged.
     */
    public void setPage(int pageIndex) {
        if (pageIndex >= 0 && pageIndex < mPageAdapter.getCount()) {
            mViewPager.setCurrentItem(pageIndex);
        }
    }

    public int getCurrentPage() {
        return mViewPager.getCurrentItem();
    }

    public List<AttendeeAdapterItem> getAllConnections() {
        return mPageAdapter.getAllConnections();
    }

    /**
     * Shows the overlay before refreshConnections so the list is covered while it reloads. The
     * matching ConnectionsLoadedEvent hides it again.
     */
    public void onEventMainThread(ConnectionChangedEvent event) {
        mLoadingOverlay.setVisibility(View.VISIBLE);
        mPageAdapter.refreshConnections();
        toggleTabGroupKeyline();
    }

    /**
     * The overlay is hidden only if the connections tab is selected. If the messages tab is
     * showing, the overlay waits for MessagesLoaded instead.
     */
    public void onEventMainThread(ConnectionsLoadedEvent event) {
        if (mTabLayout.getSelectedTabPosition() == ProfilePageAdapter.PAGE_CONNECTIONS) {
            mLoadingOverlay.setVisibility(GONE);
        }
        // The empty-state view exists only when the adapter has inflated it, so the lookup can
        // return null.
        View emptyView = findViewById(R.id.emptyConnectionsView);
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        toggleTabGroupKeyline();
    }

    public void onEventMainThread(MessagesLoaded event) {
        if (mTabLayout.getSelectedTabPosition() == ProfilePageAdapter.PAGE_MESSAGES) {
            mLoadingOverlay.setVisibility(View.GONE);
        }
        toggleTabGroupKeyline();
    }

    /**
     * A null user leaves the header unchanged. Position and company are joined with ", ", so both
     * give "Position, Company", one gives just that value, and neither hides the title.
     */
    public void setView(PublicUser user) {
        if (user != null) {
            mName.setText(LocaleUtil.getName(getContext(), user.getFirstName(), user.getLastName()));

            List<String> titleStringList = new ArrayList<>();

            if (!TextUtils.isEmpty(user.getPosition())) {
                titleStringList.add(user.getPosition());
            }

            if (!TextUtils.isEmpty(user.getCompany())) {
                titleStringList.add(user.getCompany());
            }

            if (!titleStringList.isEmpty()) {
                mTitle.setText(TextUtils.join(", ", titleStringList));
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(View.GONE);
            }

            setAvatar(user);
            setCoverImage(user);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skipped in the layout editor preview, so the adapter and child lookups run only on a
        // device.
        if (!isInEditMode()) {
            mViewPager = (ViewPager) findViewById(R.id.viewPager);
            mPageAdapter = new ProfilePageAdapter(getContext());
            mViewPager.setAdapter(mPageAdapter);

            mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
            mTabLayout.setupWithViewPager(mViewPager);

            mAvatar = (ImageView) findViewById(R.id.avatar);
            mCoverImage = (ImageView) findViewById(R.id.coverImage);
            mName = (TextView) findViewById(R.id.name);
            mTitle = (TextView) findViewById(R.id.title);
            mLoadingOverlay = findViewById(R.id.loadingOverlayUserProfileView);
            // Visible from inflation until the first load event for the selected tab hides it.
            mLoadingOverlay.setVisibility(View.VISIBLE);
            mTabGroupKeyline = findViewById(R.id.tab_group_keyline);

            // Extends the tab-syncing listener so that each page selection also updates the
            // keyline.
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {
                @Override
                public void onPageSelected(int position) {
                    toggleTabGroupKeyline();
                }
            });
        }
    }

    private void setAvatar(PublicUser user) {
        AccountUtil.setAvatar(getContext(), mAvatar, user.getAvatarUrl(), user.getFirstName());
    }

    /**
     * The cover reuses the avatar URL with a blur. Without a URL it falls back to a solid colour
     * derived from the first name.
     */
    private void setCoverImage(PublicUser user) {
        String avatarUrl = user.getAvatarUrl();
        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(getContext())
                    .load(AccountUtil.addHttpToUrl(avatarUrl, getContext()))
                    .transform(new BlurTransformation(getContext()))
                    .into(mCoverImage);
        } else {
            int coverColor = AvatarPlaceholderDrawer.getBackgroundColor(user.getFirstName());
            mCoverImage.setBackgroundColor(coverColor);
        }
    }

    /**
     * Visible on the messages page, or when the connections list starts with an empty placeholder
     * item. For example, on the connections page with real items first, the keyline is GONE.
     */
    private void toggleTabGroupKeyline() {
        mTabGroupKeyline.setVisibility(
                getCurrentPage() == ProfilePageAdapter.PAGE_MESSAGES || shouldShowTabGroupKeyline() ? VISIBLE : GONE);
    }

    /**
     * True only when the first connection item has view type EMPTY or EMPTY_SEARCH; a null or
     * empty list gives false.
     */
    private boolean shouldShowTabGroupKeyline() {
        return getAllConnections() != null && !getAllConnections().isEmpty()
                && (getAllConnections().get(0).getViewType() == AttendeeAdapterItem.EMPTY
                || getAllConnections().get(0).getViewType() == AttendeeAdapterItem.EMPTY_SEARCH);
    }
}
