/*
 * Detail screen for one twitter4j Status passed as a serializable "status" extra. onCreate
 * inflates the tweet row layout, fills it through StatusAdapter.StatusView and loads the author's
 * picture with Picasso. The menu offers reply and retweet. Both go through tweet, which opens
 * TweetDialogFragment with one prefilled argument when the user is signed in to Twitter and starts
 * the sign-in otherwise.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.TwitterClient;
import com.sydato.android.social.twitter.TweetDialogFragment;
import com.sydato.android.ui.adapter.StatusAdapter;
import com.squareup.picasso.Picasso;

import twitter4j.Status;

/**
 * One tweet from the Twitter module ("status" extra), with reply and retweet through the tweet
 * dialog.
 */
public class ReviewTweetActivity extends ObservableActivity {

    private Status status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status extra is required, because every later step reads it without a null check.
        status = (Status) getIntent().getSerializableExtra("status");

        // Inflated with no parent so that the row becomes the whole content view.
        View view = getLayoutInflater().inflate(R.layout.twitter_row, null);
        setContentView(view);
        StatusAdapter.StatusView statusView = new StatusAdapter.StatusView(view);
        statusView.name.setText(status.getUser().getName() + " @" + status.getUser().getScreenName());
        statusView.text.setText(status.getText());
        statusView.date.setText(status.getCreatedAt().toString());
        Picasso.with(this).load(status.getUser().getProfileImageURL()).into(statusView.image);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Orders 1 and 2 keep reply before retweet, and both go on the bar when there is room.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.reply, 1, R.string.TWITTER_REPLY),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.retweet, 2, R.string.TWITTER_RETWEET),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.reply) {
            // A reply prefills the author's screen name under the "reply" key.
            tweet("reply", status.getUser().getScreenName());
        } else if (id == R.id.retweet) {
            // A retweet prefills a "message" of the form "RT @screenName: tweet text", built from
            // the author and the tweet.
            tweet("message", "RT @" + status.getUser().getScreenName() + ": " + status.getText());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Opens the tweet dialog prefilled with the given argument, or the sign-in when signed out.
     */
    private void tweet(String key, String value) {
        if (TwitterClient.isSignedIn(this)) {
            DialogFragment dialog = new TweetDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putString(key, value);
            dialog.setArguments(arguments);
            dialog.show(getSupportFragmentManager(), null);
        } else {
            TwitterClient.login(getApplicationContext());
        }
    }
}
