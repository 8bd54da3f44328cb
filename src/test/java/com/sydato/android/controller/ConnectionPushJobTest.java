package com.sydato.android.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sydato.android.CurrentUser;
import com.sydato.android.persistence.CurrentUserState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** E11: a connection-request push (type 1) addressed to the signed-in user posts its notification. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionPushJobTest {

    @Test
    public void inboundConnectionPushBuildsNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CurrentUserState.getInstance(app).setData(new CurrentUser("u-grace"));

        PushMessage.fromJson(new JSONObject("{\"t\":1,\"r\":\"u-grace\",\"m\":\"Ada Lovelace wants to connect\",\"meta\":{}}"), app)
                .handlePush();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ada Lovelace wants to connect", shadowOf(notification).getContentTitle().toString());
    }
}
