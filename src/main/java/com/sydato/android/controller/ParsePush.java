/*
 * Wraps the Parse push library behind the Push base class. initialize sets Parse up, saves the
 * current installation and loads that installation's stored channel list into a static set.
 * subscribe then brings the set to exactly the requested channels and writes it back only when it
 * changed. initialize must run before subscribe, because subscribe works on the set that
 * initChannels fills.
 */
package com.sydato.android.controller;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ParsePush extends Push {
    private static final String APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    private static final String CLIENT_ID = "YOUR_PARSE_CLIENT_KEY";

    /**
     * Static, so one channel set is shared by every instance in the process; it stays null until
     * initialize has run.
     */
    private static Set<String> channels;

    @Override
    public String getRegID() {
        return null;
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        try {
            Parse.initialize(context, APPLICATION_ID, CLIENT_ID);
        } catch (IllegalStateException e) {
            // Parse is set up once per process; a host that makes the Application again (Robolectric) finds it set up.
        }
        // Parse 1.10 has no default push callback: the push receiver's getActivity names the
        // activity (DiscoveryActivity) that a tapped push opens.
        ParseInstallation.getCurrentInstallation().saveInBackground();
        channels = initChannels();
    }

    @Override
    public void subscribe(Set<String> channelsToSubscribe) {
        // retainAll drops channels that were not requested and addAll adds the new ones, and each
        // reports whether the set changed. For example, {a, b} with a request of {b, c} becomes
        // {b, c}, with both flags true.
        boolean channelsRemoved = channels.retainAll(channelsToSubscribe);
        boolean channelsAdded = channels.addAll(channelsToSubscribe);
        // Saves only when either step changed the set, so repeating a subscribe with the same
        // channels sends nothing.
        if (channelsRemoved | channelsAdded) saveChannels();
    }

    public ParsePush(Context context) {
        super(context);
    }

    private void saveChannels() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation holds channels as a list, so the set is copied into an ArrayList before
        // it is stored.
        installation.put("channels", new ArrayList<String>(channels));
        installation.saveInBackground();
    }

    private static Set<String> initChannels() {
        // A missing "channels" key comes back as null and is treated as no channels.
        List<String> currentChannels = (List<String>)ParseInstallation.getCurrentInstallation().get("channels");
        Set<String> newChannels = currentChannels == null
                ? new HashSet<String>()
                : new HashSet<String> (currentChannels);
        return newChannels == null ? new HashSet<String>() : newChannels;
    }

}
