/*
 * Shows a dialog with a text field for composing a tweet, prefills it from the fragment arguments,
 * and posts the text in the background when the user confirms. onCreateDialog inflates the layout,
 * wires the Cancel and Post buttons, and then fills the field. Post starts a PostTweet, which the
 * TweetStatus base runs and reports as a toast. Arguments are applied in the order hashtag, reply,
 * message, so a later key replaces the earlier text.
 */
package com.sydato.android.social.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.controller.TwitterClient;
import com.rey.material.widget.EditText;

import twitter4j.TwitterException;

public class TweetDialogFragment extends DialogFragment {

    private EditText mTweetText;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Retain the instance across configuration changes
        setRetainInstance(true);

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Guidebook_Overlay));

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        final View dialog = layoutInflater.inflate(R.layout.dialogfragment_twitter, null);

        builder.setView(dialog)
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.TWITTER_POST, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The text is read at click time, and the task receives a context so it
                        // can still show its toast after the dialog is dismissed.
                        new PostTweet(mTweetText.getText().toString(), getContext()).execute();
                        dialogInterface.dismiss();
                    }
                });

        mTweetText = (EditText) dialog.findViewById(R.id.tweetText);
        // Must run after mTweetText is looked up, because prefilling writes into that field.
        fillInExtrasContent();

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog from dismissing
        // itself when its view is destroyed during a configuration change.
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    private void fillInExtrasContent() {
        final Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("hashtag")) {
                String hashtag = extras.getString("hashtag");
                // A tag containing @ is treated as a mention placed first. Otherwise the tag goes
                // at the end after a space and the cursor starts at 0, so "#conf" becomes " #conf"
                // and typing goes before it.
                if (hashtag.contains("@")) {
                    mTweetText.setText(hashtag + " ");
                    mTweetText.requestFocus();
                    mTweetText.setSelection(hashtag.length()+1); // cursor after the tag and its trailing space
                } else {
                    mTweetText.setText(" " + hashtag);
                    mTweetText.requestFocus();
                    mTweetText.setSelection(0);
                }
            }
            if ( extras.containsKey("reply")) {
                String replyToScreenName = extras.getString("reply");
                mTweetText.setText("@" + replyToScreenName + " ");
                mTweetText.requestFocus();
                // The offset 2 covers the @ and the trailing space: reply "abc" gives "@abc " with
                // the cursor at 5.
                mTweetText.setSelection(replyToScreenName.length()+2);
            }

            if ( extras.containsKey("message")){
                String tweetMessage = extras.getString("message");
                mTweetText.setText(tweetMessage);
                mTweetText.requestFocus();
                // Places the cursor at the end of the message text.
                mTweetText.setSelection(tweetMessage.length());
            }
        }
    }

    /**
     * Posts the captured text as a status update, while TweetStatus handles the background run and
     * the user feedback.
     */
    private class PostTweet extends TweetStatus {

        private final String mStatus;
        private Context mContext;

        private PostTweet(final String status, Context context) {
            this.mStatus = status;
            this.mContext = context;
        }

        @Override
        protected void post() throws TwitterException {
            // Any TwitterException propagates to TweetStatus, which reports it as a failed post.
            TwitterClient.getTwitter().updateStatus(this.mStatus);
        }

        @Override
        protected Context getContext() {
            return this.mContext;
        }
    }
}
