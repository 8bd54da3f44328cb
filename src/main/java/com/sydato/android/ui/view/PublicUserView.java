/*
 * Binds one user row: name text, avatar thumbnail and an action button whose popup menu is an
 * ActionMenu. Menu picks come back through onActionClicked and are forwarded to the
 * Action.Listener, if one is set. Tapping the avatar opens AvatarViewActivity with the stored url
 * and name. The url is stored by setAvatar and the name by setName, so the avatar screen uses
 * whatever those calls last set.
 */
package com.sydato.android.ui.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.AvatarViewActivity;
import com.sydato.android.model.Action;
import com.sydato.android.model.ActionButtonState;
import com.sydato.android.util.AccountUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublicUserView implements IPublicUserView, ActionMenu.Listener {
    private final TextView nameView;
    private final ImageView avatarView;
    private final ImageView actionView;
    private final ActionMenu actionMenu;
    private String url = null;
    private String name = null;
    private final View view;
    private Action.Listener listener;

    public PublicUserView(View view) {
        this.view = view;
        this.nameView = (TextView) view.findViewById(R.id.name);
        this.avatarView = (ImageView) view.findViewById(R.id.avatar);
        this.actionView = (ImageView) view.findViewById(R.id.action);
        this.actionMenu = new ActionMenu(actionView);
        this.actionMenu.setListener(this);
    }

    @Override
    public void setAvatar(String url, String name, boolean small) {
        // The name parameter only goes to the thumbnail; the name sent to the avatar screen is the
        // one stored by setName.
        this.url = url;
        AccountUtil.setAvatarThumbnail(view.getContext(), avatarView, url, name, small);
        avatarView.setOnClickListener(avatarClickListener);
    }


    @Override
    public void setName(String name) {
        this.name = name;
        nameView.setText(name);
    }

    @Override
    public void showActionButton(ActionButtonState actionButtonState,
            boolean canSendMessagesToOthers) {
        actionView.setVisibility(View.VISIBLE);
        setActionButtonBackground(actionButtonState);
        setActionImageResource(actionButtonState);
        // The image from getImageResource is set last, so it is what the button finally shows.
        actionView.setImageResource(actionButtonState.getImageResource());
        // The menu is rebuilt on every call, so it always reflects the latest state and messaging
        // permission.
        setActionMenu(actionButtonState, canSendMessagesToOthers);
    }

    @Override
    public void setActionListener(Action.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActionClicked(Action action) {
        if (listener != null) {
            // An action picked with no listener set is dropped.
            listener.onAction(action);
        }
    }

    @Override
    public void hideActionButton() {
        actionView.setVisibility(View.GONE);
    }


    private void setActionMenu(ActionButtonState actionButtonState, boolean canSendMessagesToOthers) {
        // Arrays.asList is fixed-size, so its contents are copied into an ArrayList that can have
        // MESSAGE added or removed.
        List<Action> allowedActions = Arrays.asList(actionButtonState.getActions());
        List<Action> actions = new ArrayList<>();
        actions.addAll(allowedActions);
        // For example, [X, MESSAGE] becomes [X] when messaging is not allowed, and [X] becomes [X,
        // MESSAGE] when it is allowed.
        if (!canSendMessagesToOthers && allowedActions.contains(Action.MESSAGE)) {
            actions.remove(Action.MESSAGE);
        }
        else if (canSendMessagesToOthers && !allowedActions.contains(Action.MESSAGE)) {
            actions.add(Action.MESSAGE);
        }

        actionMenu.setActions(actions);
    }

    private void setActionButtonBackground(ActionButtonState buttonState) {
        int background = buttonState.getBackgroundResource();
        // A resource id of 0 means there is none, so the background is cleared rather than looked
        // up.
        if (background == 0) {
            actionView.setBackgroundDrawable(null);
        } else {
            actionView.setBackgroundResource(background);
        }
    }

    private void setActionImageResource(ActionButtonState actionButtonState) {
        int drawable = actionButtonState.getBackgroundResource();
        if (drawable == 0) {
            actionView.setImageDrawable(null);
        } else {
            actionView.setImageResource(drawable);
        }
    }

    private final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A null or empty url makes the avatar tap do nothing.
            if (!TextUtils.isEmpty(url)) {
                AvatarViewActivity.start(PublicUserView.this.view.getContext(), url, name);
            }
        }
    };

}
