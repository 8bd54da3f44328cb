/*
 * Extends the conversation list with an empty-state view and an optional loading overlay. Its
 * setView() picks the list or the empty state on each refresh. LoadingStarted and LoadingFinished
 * events, received through the EventBus registration the parent makes on attach, show and hide the
 * overlay.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.user_profile.ConversationsAdapter;
import com.sydato.android.messaging.event.LoadingFinished;
import com.sydato.android.messaging.event.LoadingStarted;
import com.sydato.android.persistence.SessionState;
import com.calroto.sdk.LayerClient;

public class ConversationListScreenWithEmptyStateView extends ConversationListScreenView {

    /**
     * Required in the layout, because onFinishInflate calls initialize() on it without a null
     * check.
     */
    private ConversationListEmptyStateView emptyStateView;
    /**
     * May be null when the layout has no overlay; toggleLoadingOverlay() checks for that.
     */
    private View loadingOverlay;

    public ConversationListScreenWithEmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LoadingStarted started) {
        toggleLoadingOverlay(VISIBLE);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LoadingFinished finished) {
        toggleLoadingOverlay(GONE);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        emptyStateView = (ConversationListEmptyStateView) findViewById(R.id.emptyStateView);
        emptyStateView.initialize();
        loadingOverlay = findViewById(R.id.loadingOverlayMessagingView);
    }

    /**
     * Shows the empty state when logged out, unauthenticated, with no conversations, or when the
     * only adapter item has view type TYPE_EMPTY. Otherwise it shows the list.
     */
    @Override
    protected void setView(LayerClient layerClient) {
        if (!SessionState.getInstance(getContext()).isUserLoggedIn()) {
            showEmptyStateView();
        } else if (!layerClient.isAuthenticated()) {
            showEmptyStateView();
        } else {
            // The decision is taken from the adapter's counts before the cleanup below runs, so
            // the cleanup does not change this pass's choice.
            boolean shouldBeShownEmptyStateView = false;
            if (conversationsAdapter.getConversationsSize() <= 0) {
                shouldBeShownEmptyStateView = true;
            } else if (conversationsAdapter.getItemCount() == 1 && conversationsAdapter.getItemViewType(0) == ConversationsAdapter.TYPE_EMPTY) {
                shouldBeShownEmptyStateView = true;
            }

            conversationsManager.workaroundCleanupConversationsYourselfOnlyParticipant(layerClient.getConversations());

            if (shouldBeShownEmptyStateView) {
                showEmptyStateView();
            } else {
                showConversationListView();
            }
        }
    }

    /**
     * This helper and showEmptyStateView() set the list and the empty state in opposite
     * directions.
     */
    private void showConversationListView() {
        conversationsView.setVisibility(View.VISIBLE);
        emptyStateView.hideEmptyStateView();
    }

    private void showEmptyStateView() {
        conversationsView.setVisibility(View.GONE);
        emptyStateView.showEmptyStateView();
    }

    private void toggleLoadingOverlay(int visibility) {
        // the layout may not contain a loading overlay
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(visibility);
        }
    }

}
