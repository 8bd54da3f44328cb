/*
 * Fragment of the messaging module that inflates its layout and ties the messaging client and the
 * chat notification to its lifecycle. The client connects once when the fragment is created. Each
 * resume clears the chat notification and sets a default action bar title.
 */
package com.sydato.android.app.activity.messaging;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;

/**
 * The messaging module: the signed-in user's conversations, or attendees to message when there
 * are none. Showing it connects the messaging client and clears the chat notification.
 */
public class MessagingFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate rather than onResume, so the connect happens once per fragment
        // instance, not on every return to the screen.
        LayerClientManager.getInstance(getActivity()).connect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_messaging, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MessagingPushReceiver.clearNotification(getActivity());
        // Without a module title from the launching intent the screen is called Messages.
        if (getActivity() instanceof AppCompatActivity && !getActivity().getIntent().hasExtra("title")) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.MESSAGES);
            }
        }
    }
}
