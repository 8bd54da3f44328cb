/*
 * Shows a Twitter status list for one guide, filtered by a hashtag or screen name picked from a
 * header spinner built from the fragment arguments. Picking a filter (or resuming, which restores
 * the index saved per guide) runs showTweets, which either shows the login view or starts a
 * StatusRequest. The results, failures, login changes and paging requests arrive as EventBus
 * events on the main thread. The statusRequestTask and paging fields are shared by these handlers:
 * a non-null task blocks further page loads, and paging is only set by results that match the
 * current filter.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.ReviewTweetActivity;
import com.sydato.android.controller.TwitterClient;
import com.sydato.android.messaging.event.LoadMore;
import com.sydato.android.messaging.event.ShowStatus;
import com.sydato.android.messaging.event.StatusesReceived;
import com.sydato.android.messaging.event.TwitterLoggedIn;
import com.sydato.android.messaging.event.TwitterLoggedOut;
import com.sydato.android.messaging.event.TwitterLoginFailed;
import com.sydato.android.messaging.event.TwitterRequestFailed;
import com.sydato.android.network.Paging;
import com.sydato.android.network.StatusRequest;
import com.sydato.android.social.twitter.TweetDialogFragment;
import com.sydato.android.ui.view.HeaderSpinner;
import com.sydato.android.ui.view.TwitterFragmentView;
import com.sydato.android.ui.view.TwitterView;

import de.greenrobot.event.EventBus;

public class TwitterFragment extends SpinnerFragment<TwitterFragment.Item> implements TwitterView {

    private static final String TWITTER_FILTER = "TWITTER_FILTER";

    private TwitterFragmentView view;

    private StatusRequest statusRequestTask = null;
    private String currentFilter;
    private Paging paging = null;

    private boolean isThisFragmentActive = true;
    private SharedPreferences preferences;

    private Menu menu;

    /**
     * True while a request is outstanding: a matching StatusesReceived or any TwitterRequestFailed
     * sets the task back to null.
     */
    public boolean isLoading() {
        return statusRequestTask != null;
    }

    // Event Bus Handlers

    public void onEventMainThread(StatusesReceived event) {
        // Results for a filter the user has since left are ignored, so they neither add statuses
        // nor clear the newer request.
        if (event.matches(currentFilter)) {
            paging = event.paging;
            view.addStatuses(event.statuses);
            statusRequestTask = null;
        }
    }

    public void onEventMainThread(TwitterRequestFailed event) {
        // This is cleared whatever the filter, so a failure always lets a later LoadMore or filter
        // change start again.
        statusRequestTask = null;
        // The failed page's request has run and cannot be executed again.
        paging = null;
        Toast.makeText(getActivity(), R.string.COULD_NOT_CONNECT_TO_TWITTER, Toast.LENGTH_LONG)
                .show();
    }

    public void onEventMainThread(LoadMore event) {
        // paging is null until the first matching StatusesReceived, and showTweets resets it to
        // null. A failed request clears the task and paging.
        if (!isLoading() && paging != null && paging.hasNext()) {
            // Storing the next page's request makes isLoading true, so repeated LoadMore events
            // are dropped until its results come back.
            statusRequestTask = paging.next();
        }
    }

    public void onEventMainThread(TwitterLoginFailed event) {
        view.showLogin();
    }

    public void onEventMainThread(TwitterLoggedIn event) {
        // This reloads the current filter and adds the menu items, using the Menu kept by
        // onCreateOptionsMenu.
        getResults(currentFilter);
        addPostTweetToMenu();
        addLogoutToMenu();
    }

    public void onEventMainThread(TwitterLoggedOut event) {
        view.showLogin();
        // The items are removed by id, the same ids used by addPostTweetToMenu and
        // addLogoutToMenu.
        menu.removeItem(R.id.post_tweet);
        menu.removeItem(R.id.logout);
    }

    public void onEventMainThread(ShowStatus event) {
        // The handler stays registered from onCreateView to onDestroyView, so this flag limits
        // opening the review screen to when the fragment is resumed.
        if (isThisFragmentActive) {
            Intent intent = new Intent(getActivity(), ReviewTweetActivity.class);
            intent.putExtra("guideId", Integer.toString(getGuide().getGuideId()));
            intent.putExtra("inspect_tweet", 0);
            intent.putExtra("status", event.status);
            startActivity(intent);
        }
    }

    // TwitterView Interface

    @Override public void showTweets(String filter) {
        currentFilter = filter;
        // Dropping the old filter's paging stops LoadMore from fetching another page for it before
        // the new results arrive.
        paging = null;
        if (TwitterClient.isSignedIn(getActivity())) {
            getResults(filter);
        } else {
            view.showLogin();
        }
    }

    // Event hooks

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_twitter, container, false);
        view = new TwitterFragmentView(rootView);

        // There is one preferences file per guide id, so each guide remembers its own spinner
        // index.
        preferences = getActivity().getSharedPreferences(
                "TWITTER" + getGuide().getGuideId(),
                Context.MODE_PRIVATE
        );

        populateSpinner(getArguments(), rootView);
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onResume() {
        super.onResume();
        // This restores the saved spinner index, which defaults to 0, the first item, when none is
        // stored.
        setSelection(getCurrentFilter());
        isThisFragmentActive = true;
    }

    public void onPause() {
        isThisFragmentActive = false;
        super.onPause();
    }

    @Override public void onItemClicked(Item item) {
        showTweets(item.getName());
        // The index is saved so that onResume can select the same item again.
        setCurrentFilter(item.getIndex());
    }

    //Menu

    @Override  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        if (TwitterClient.isSignedIn(getActivity())) {
            addPostTweetToMenu();
            addLogoutToMenu();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.logout) {
            TwitterClient.logout(getActivity());
        } else if (id == R.id.post_tweet) {
            postTweet();
        }
        // Both handled ids still fall through to the superclass, so the result is whatever it
        // returns.
        return super.onOptionsItemSelected(item);
    }

    private void addLogoutToMenu() {
        // An order of 200 sorts sign-out after the post item, which uses Menu.NONE, which is 0.
        MenuItem logout = menu.add(Menu.NONE, R.id.logout, 200, R.string.SIGN_OUT);
        MenuItemCompat.setShowAsAction(logout, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    private void addPostTweetToMenu() {
        MenuItem postTweet = menu.add(Menu.NONE, R.id.post_tweet, Menu.NONE, R.string.TWITTER_POST);
        MenuItemCompat.setShowAsAction(postTweet, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    // Helpers

    private void postTweet() {
        if (TwitterClient.isSignedIn(getActivity())) {
            DialogFragment postDialogFragment = new TweetDialogFragment();
            Bundle arguments = new Bundle();
            // The current filter text, including its leading # or @, goes to the dialog as the
            // hashtag argument.
            arguments.putString("hashtag", currentFilter);
            postDialogFragment.setArguments(arguments);
            postDialogFragment.show(getFragmentManager(), null);
        } else {
            TwitterClient.login(getActivity().getApplicationContext());
        }
    }

    private int getCurrentFilter() {
        return preferences.getInt(TWITTER_FILTER, 0);
    }

    private void setCurrentFilter(int index) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(TWITTER_FILTER, index);
        editor.apply();
    }

    private void getResults(String query) {
        // Cancelling first keeps a single request in flight; the old reference is then replaced on
        // the next lines.
        cancelLoading();
        view.showLoading();
        // Old statuses are cleared before the new request starts, so results for one filter are
        // never mixed with another's.
        view.clearStatuses();
        statusRequestTask = StatusRequest.getRequest(query);
        statusRequestTask.execute();
    }

    private void cancelLoading() {
        if (statusRequestTask != null) {
            statusRequestTask.cancel(true);
        }
    }

    private void populateSpinner(Bundle arguments, View view) {
        initSpinner(view);
        if (arguments != null) {
            int index = 0;
            if (arguments.containsKey("hash")) {
                String[] hashtags = arguments.getString("hash").split(",");
                for (String hashtag : hashtags) {
                    // This skips the empty parts from doubled commas, or the single empty part
                    // from an empty value, so no bare # or @ items appear.
                    if (!TextUtils.isEmpty(hashtag)) {
                        addItem(new Item("#" + hashtag, index));
                        index++;
                    }
                }
            }
            if (arguments.containsKey("username")) {
                String[] screenNames = arguments.getString("username").split(",");
                for (String screenName : screenNames) {
                    if (!TextUtils.isEmpty(screenName)) {
                        addItem(new Item("@" + screenName, index));
                        index++;
                    }
                }
            }
        }
    }

    /**
     * The name is what the spinner shows and what showTweets uses as the filter, while index is
     * the position that gets saved in preferences.
     */
    public static class Item implements HeaderSpinner.Item {
        private final String name;
        private final int index;

        public Item(String name, int index) {
            this.name = name;
            this.index = index;
        }

        @Override public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }
    }
}
