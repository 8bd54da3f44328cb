/*
 * Shows the public profile of an attendee, or of the signed-in user: name, title, avatar, a
 * blurred cover, contact info, connection actions and an optional send-message button. The
 * constructor reads the stored user and guide id from the launching intent. Attaching to the
 * window draws that user, starts a background fetch of connection users to find a fresher copy,
 * and subscribes to current-user changes. Each of these update paths, and the listener shared by
 * the two action views, goes through refresh, which writes the user back with
 * PublicProfileActivity.storeUser so removeConnection and a recreated view read the latest copy.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.InboundActionView;
import com.sydato.android.app.activity.attendees.PublicUserListener;
import com.sydato.android.app.activity.attendees.connection.Response;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnectionApi;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.connectionuser.GetConnectionUsers;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AvatarPlaceholderDrawer;
import com.sydato.android.util.BlurTransformation;
import com.sydato.android.util.Guide;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.ToastUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.Callback;

public class PublicProfileView extends RelativeLayout {

    private TextView name;
    private TextView title;

    private CalloutView calloutView;
    private NotConnectedTextView notConnectedView;
    private SendMessageButtonView sendMessageButton;
    private TextView socialContainer;

    private PublicProfileContactInfoView contactInfoView;

    private PublicProfileOutboundActionView publicProfileOutboundActionView;
    private InboundActionView publicProfileInboundActionView;
    private TextView removeConnectionButton;

    /**
     * Margins in dp, converted to pixels in setMessagingAction: 32 while the message button is
     * visible, 16 while it is gone.
     */
    private final int SOCIAL_CONTAINER_TOP_MARGIN_MESSAGING_VISIBLE = 32;
    private final int SOCIAL_CONTAINER_TOP_MARGIN_MESSAGING_GONE = 16;

    private ImageView avatar;
    private ImageView coverImage;

    private final ObservableActivity activity;

    /**
     * Stays 0 when the extras carry no guide or cannot be parsed, and 0 makes extractExtras switch
     * messaging off.
     */
    private long guideId = 0L;
    /**
     * The default only holds without an intent; extractExtras otherwise sets it to whether the
     * guide's menu has a messages item.
     */
    private boolean messagingAllowed = true;
    /**
     * Set from the stored user in extractExtras; refresh does not reassign it, so identity checks
     * against it use the user read at construction.
     */
    private PublicUser user;

    private View loadingOverlay;

    private View.OnClickListener removeConnectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            removeConnection();
        }
    };

    /**
     * Registered with the activity in the constructor; before the activity saves its state it
     * stores the shown user again.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return super.onActivityResult(requestCode, resultCode, data);
        }

        public void onSaveInstanceState(Bundle outState) {
            PublicProfileActivity.storeUser(user);
            super.onSaveInstanceState(outState);
        }
    };

    private PublicUserListener publicUserListener = new PublicUserListener() {
        @Override
        public void onPublicUserUpdated(PublicUser updatedUser) {
            refresh(updatedUser);
        }
    };

    /**
     * With a current user, the profile is redrawn from that user's data only when the shown
     * profile is their own; with no current user it redraws the held user, or finishes the
     * activity when none is held.
     */
    private SmartObserver<CurrentUser> currentUserSmartObserver = new SmartObserver<CurrentUser>() {
        @Override
        public void update(CurrentUser currentUser) {
            if (currentUser != null) {
                if (AccountUtil.isCurrentUser(getContext(), user)) {
                    PublicProfileActivity.storeUser(currentUser);
                    refresh(currentUser);
                }
            } else if (user != null) {
                refresh(user);
            } else {
                activity.finish();
            }
        }
    };

    public void onLoading(boolean isLoading) {
        setLoading(isLoading);
    }

    public PublicProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            activity = null;
        } else {
            // The context must be an ObservableActivity, otherwise this cast throws; the observer
            // registered here is unregistered in onDetachedFromWindow.
            activity = (ObservableActivity) context;
            activity.activityObservable.register(activityObserver);
            // Runs before the children are inflated, so it only fills fields and touches no child
            // view.
            extractExtras();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatar = (ImageView) findViewById(R.id.avatar);
        coverImage = (ImageView) findViewById(R.id.coverImage);
        name = (TextView) findViewById(R.id.name);
        title = (TextView) findViewById(R.id.title);

        loadingOverlay = findViewById(R.id.loadingOverlayPublicProfileView);

        calloutView = (CalloutView) findViewById(R.id.calloutView);

        notConnectedView = (NotConnectedTextView) findViewById(R.id.notConnectedView);

        sendMessageButton = (SendMessageButtonView) findViewById(R.id.sendMessageButtonView);
        socialContainer = (TextView) findViewById(R.id.socialContainer);
        contactInfoView = (PublicProfileContactInfoView) findViewById(R.id.contactInfo);

        publicProfileOutboundActionView = (PublicProfileOutboundActionView)
                findViewById(R.id.publicProfileOutboundActionView);
        // Both action views share this listener and the loading overlay, so their changes come
        // back through refresh and show the same spinner.
        publicProfileOutboundActionView.setPublicUserListener(publicUserListener);
        publicProfileOutboundActionView.setLoadingView(loadingOverlay);
        publicProfileInboundActionView = (InboundActionView) findViewById(R.id.publicProfileInboundActionView);
        publicProfileInboundActionView.setPublicUserListener(publicUserListener);
        publicProfileInboundActionView.setLoadingView(loadingOverlay);

        removeConnectionButton = (TextView) findViewById(R.id.removeConnectionAction);
        removeConnectionButton.setOnClickListener(removeConnectionListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            // The overlay stays up until checkForUpdate's task finishes, which hides it whether or
            // not a match is found.
            setLoading(true);

            // Draws the stored copy at once; checkForUpdate may replace it with a ConnectionUser
            // when the fetch returns.
            refresh(user);
            checkForUpdate();

            // Added after the first refresh and removed in onDetachedFromWindow.
            CurrentUserState.getInstance(getContext()).addObserver(currentUserSmartObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.activityObservable.unregister(activityObserver);
        CurrentUserState.getInstance(getContext()).deleteObserver(currentUserSmartObserver);

        // The margin goes back to 0 here; setMessagingAction sets it again on the next refresh.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) socialContainer.getLayoutParams();
        layoutParams.topMargin = 0;

        super.onDetachedFromWindow();
    }

    private void extractExtras() {
        if (activity.getIntent() != null) {
            // The stored user is read even when the intent has no extras.
            user = PublicProfileActivity.getStoredUser();
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                // A RuntimeException while parsing the guide is printed and dropped, leaving
                // guideId at 0.
                try {
                    GuideParams guideParams = new GuideParams(extras);
                    Guide guide = guideParams.getGuide();
                    if (guide != null) {
                        guideId = guide.getGuideId();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            GuideMenuItem messagesMenuItem = null;
            // Only a positive id looks up menu items; with 0 the item stays null and messaging is
            // turned off.
            if (guideId > 0) {
                messagesMenuItem = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId).getMessagesMenuItem();
            }
            messagingAllowed = messagesMenuItem != null;
        }
    }

    private void setMessagingAction(boolean messagingAllowed) {
        // Your own profile never shows the button, whatever the guide allows.
        boolean shouldShowMessaging = !AccountUtil.isCurrentUser(getContext(), user) && messagingAllowed;

        sendMessageButton.setVisibility(shouldShowMessaging ? VISIBLE : GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) socialContainer.getLayoutParams();
        // The dp value is scaled by screen density and truncated: at density 2.0, 32dp gives 64px
        // and 16dp gives 32px.
        if (sendMessageButton.getVisibility() == VISIBLE) {
            layoutParams.topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, SOCIAL_CONTAINER_TOP_MARGIN_MESSAGING_VISIBLE, getResources().getDisplayMetrics());
        } else {
            layoutParams.topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, SOCIAL_CONTAINER_TOP_MARGIN_MESSAGING_GONE, getResources().getDisplayMetrics());
        }
    }

    private void refresh(PublicUser publicUser) {
        // A null user is ignored, leaving the current contents on screen.
        if (publicUser != null) {
            PublicProfileActivity.storeUser(publicUser);

            setView(publicUser);
            sendMessageButton.refresh(publicUser);

            Boolean isCurrentUser = AccountUtil.isCurrentUser(getContext(), publicUser);

            // On your own profile both action views are hidden; otherwise each is refreshed with
            // the new user.
            if (isCurrentUser) {
                publicProfileOutboundActionView.setVisibility(GONE);
                publicProfileInboundActionView.setVisibility(GONE);
            } else {
                publicProfileOutboundActionView.refresh(publicUser);
                publicProfileInboundActionView.refresh(publicUser);
            }

            calloutView.setContent(publicUser, guideId, isCurrentUser);

            notConnectedView.setVisibility(isCurrentUser ? GONE : VISIBLE);
            notConnectedView.setContent(publicUser);

            contactInfoView.setContent(publicUser, isCurrentUser);

            setMessagingAction(messagingAllowed);

            // Makes the activity rebuild its options menu for the user just drawn.
            activity.invalidateOptionsMenu();
        }
    }

    private void setView(PublicUser publicUser) {
        name.setText(LocaleUtil.getName(getContext(),
                publicUser.getFirstName(), publicUser.getLastName()));

        AccountUtil.setTitleView(publicUser, title);

        setAvatar(publicUser);
        setCoverImage(publicUser);
    }

    private void setAvatar(PublicUser publicUser) {
        AccountUtil.setAvatar(getContext(), avatar,
                publicUser.getAvatarUrl(), publicUser.getFirstName());
    }

    private void setCoverImage(PublicUser publicUser) {
        String avatarUrl = publicUser.getAvatarUrl();
        // The placeholder colour depends only on the first name, and shows while the blur loads or
        // when there is no avatar URL.
        int color = AvatarPlaceholderDrawer.getBackgroundColor(publicUser.getFirstName());
        coverImage.setBackgroundColor(color);

        // With an empty or null URL only the placeholder colour is shown.
        if (!TextUtils.isEmpty(avatarUrl)) {
            // The cover shows a blurred copy of the avatar
            Picasso.with(getContext()).load(AccountUtil.addHttpToUrl(avatarUrl, getContext()))
                    .transform(new BlurTransformation(getContext())).into(coverImage);
        }
    }

    /**
     * Works on the stored user, which holds the last refreshed copy. It acts only when session
     * data exists, the status is "active" and that copy is a ConnectionUser, which checkForUpdate
     * supplies. In every other case it does nothing.
     */
    public void removeConnection() {
        final PublicUser user = PublicProfileActivity.getStoredUser();

        String status = user.getStatus();
        String gbst = SessionState.getInstance(activity).getData();
        if (!TextUtils.isEmpty(gbst) && "active".equals(status)
                && user instanceof ConnectionUser) {
            final ConnectionUser connectionUser = (ConnectionUser) user;
            // The session data, prefixed with "GBST ", is sent as the header argument of
            // removeConnection.
            final String gbstHeader = "GBST " + gbst;
            new AlertDialog.Builder(activity).setMessage(getContext().getResources()
                    .getString(R.string.REMOVE_CONNECTION_QUESTION)).setPositiveButton(getContext()
                    .getResources().getString(R.string.REMOVE), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {

                    setLoading(true);
                    final UserConnectionApi api =
                            ApiUtil.newRetrofit2Api(activity, UserConnectionApi.class);
                    // The connection is removed by its connection id, not by the user's id.
                    api.removeConnection(gbstHeader, connectionUser.getConnectionId())
                            .enqueue(new Callback<Response>() {
                                @Override public void onResponse(retrofit.Response<Response> response) {
                                    // A response without success is sent to onFailure(null), so
                                    // both error paths hide the overlay and show the same toast.
                                    if (!response.isSuccess()) {
                                        onFailure(null);
                                        return;
                                    }
                                    // Posted sticky so subscribers that register after this view
                                    // is gone still get it; the activity then closes.
                                    EventBus.getDefault().postSticky(new ConnectionChangedEvent());
                                    setLoading(false);
                                    activity.finish();
                                }

                                @Override public void onFailure(Throwable throwable) {
                                    setLoading(false);
                                    ToastUtil.showToastBottom(loadingOverlay.getContext(),
                                            loadingOverlay.getResources()
                                                    .getString(R.string.ERROR_CHECK_CONNECTION));
                                }
                            });
                }
            }).setNegativeButton(getContext().getResources().getString(R.string.CANCEL),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling also hides the overlay.
                            setLoading(false);
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    private void setLoading(boolean loading) {
        int visibility = loading ? VISIBLE : GONE;
        loadingOverlay.setVisibility(visibility);
    }

    private void checkForUpdate() {
        // Looks for the shown user in the fetched connection users so the profile can be redrawn
        // with fresher connection data.
        new GetConnectionUsers(getContext(), true, null) {
            @Override
            protected void onPostExecute(List<ConnectionUser> results) {
                // A match on either the id or the legacy id counts, and the first match wins;
                // refresh then stores it as a ConnectionUser, which removeConnection needs.
                if (results != null && user != null) {
                    for (ConnectionUser connectionUser : results) {
                        if (connectionUser.getId().equals(user.getId()) ||
                                connectionUser.getIdLegacy().equals(user.getIdLegacy())) {
                            refresh(connectionUser);
                            setLoading(false);
                            return;
                        }
                    }
                }
                // Null results, no held user or no match still hide the overlay.
                setLoading(false);
            }
        }.execute();
    }
}
