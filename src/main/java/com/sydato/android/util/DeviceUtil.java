/*
 * Returns the textual loopback address, which leads back to this device rather than to any network
 * peer.
 */
package com.sydato.android.util;

import android.content.Context;

import java.net.InetAddress;

public class DeviceUtil {

    /**
     * The address under which this machine reaches a server running on itself: its loopback
     * address.
     */
    public static String getLocalhostIp(Context context) {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
