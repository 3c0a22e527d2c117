/*
 * Feeds push messages straight into the messaging service and reads what was posted through the
 * notification manager's shadow. The locale field gives a title and text for each language, chosen
 * by the SDK language. The channel field names the channel to create. Opening the notification's
 * saved content intent reports the click with the message id and hands the extra, once, to a
 * listening activity opened afterwards. The second part checks that a message without content
 * posts nothing and that id 0 sends no click report.
 */
package com.dranoto.sdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/** S20: a push message is shown in the SDK's language; tapping it reports and hands on its extra once. */
@RunWith(FlavourTestRunner.class)
public class PushNotificationTest {
    /**
     * Static, so the Listening activity, which the framework creates, can record into it and the
     * test can read the list afterwards.
     */
    static final List<String> received = new ArrayList<>();

    /**
     * An activity the test opens by intent, which only appends each extra delivered to it.
     */
    public static class Listening extends Activity implements OnNotificationEventListener {
        @Override
        public void onReceiveNotificationData(String data) {
            received.add(data);
        }
    }

    @Test
    public void pushIsShownTappedAndDeliveredOnce() throws Exception {
        AppDriver d = AppDriver.launch(); // FMActivity sets the SDK language to "ko"
        PangSdkMessagingService service = Robolectric.buildService(PangSdkMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf(d.app.getSystemService(NotificationManager.class));
        Map<String, String> data = new HashMap<>();
        data.put("title", "Hello");
        data.put("content", "Plain");
        data.put("locale", "{\"en\":[\"Hello\",\"Gift\"],\"ko\":[\"안녕\",\"선물\"]}");
        data.put("channel", "{\"id\":\"event\",\"name\":\"Events\"}");
        data.put("extra", "gift=7");
        data.put("id", "12");
        data.put("sortID", "3");
        service.onMessageReceived(new RemoteMessage(data));

        // The notification is posted under the sortID, 3, not under the message id, 12.
        Notification shown = notifications.getNotification(3);
        // The title and text come from the ko list in locale, not from the title and content
        // fields.
        assertEquals("안녕", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("선물", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("event", shown.getChannelId());
        assertEquals("Events", d.app.getSystemService(NotificationManager.class).getNotificationChannel("event").getName());

        d.open(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(1, d.server.calls("/Tracking/PushClicked").size());
        assertEquals(12, d.server.calls("/Tracking/PushClicked").get(0).getInt("id"));
        assertEquals(0, received.size()); // FMActivity came back: it does not listen
        // Opened twice, but the list must hold the extra once, so the second opening receives
        // nothing.
        d.open(new Intent(d.app, Listening.class));
        d.open(new Intent(d.app, Listening.class));
        assertEquals(List.of("gift=7"), received);

        // no content: nothing posted; no positive id: no PushClicked
        data.remove("locale");
        // locale is removed as well, so any text could only come from content.
        data.remove("content");
        data.put("sortID", "4");
        service.onMessageReceived(new RemoteMessage(data));
        // No notification is posted under sortID 4, because the message without content is
        // dropped.
        assertNull(notifications.getNotification(4));
        data.put("content", "Plain");
        // The same message with content but id 0 is posted under 4, and tapping it must leave the
        // PushClicked count at 1.
        data.put("id", "0");
        service.onMessageReceived(new RemoteMessage(data));
        d.open(shadowOf(notifications.getNotification(4).contentIntent).getSavedIntent());
        assertEquals(1, d.server.calls("/Tracking/PushClicked").size());
        // With no locale, the plain content field becomes the text.
        assertEquals("Plain", notifications.getNotification(4).extras.getString(Notification.EXTRA_TEXT));
    }
}
