/*
 * A view that shows a public user's avatar and name plus an optional action button whose taps go
 * to an Action.Listener.
 */
package com.sydato.android.ui.view;

import com.sydato.android.model.Action;
import com.sydato.android.model.ActionButtonState;

/**
 * Row showing one public user: avatar, name and an action button.
 */
public interface IPublicUserView {

    void setAvatar(String url, String name, boolean small);

    void setName(String name);

    void showActionButton(ActionButtonState actionButtonState, boolean canSendMessagesToOthers);

    void hideActionButton();

    void setActionListener(Action.Listener listener);
}
