/*
 * Drives push-notification registration through Unity calls, then fires the scheduled broadcast by
 * hand. Registering a JSON payload must schedule one RTC_WAKEUP broadcast alarm its time in
 * seconds ahead. Registering the same id again replaces that alarm, a new id adds one, and
 * truncated or time-less JSON adds nothing. Cancelling by id removes only that alarm. The receiver
 * posts nothing at first and posts the last payload for the id once this package's process is
 * marked cached.
 */
package com.elmelix.libs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.List;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** G15: UnityCallRegistPush sets the alarm, UnityCallCancelPush cancels it; the alarm posts only in the background. */
@RunWith(FlavourTestRunner.class)
public class FMNotifyTest {
    /**
     * The format fields are, in order, the id, the delay in seconds and the title; ticker and
     * content stay fixed.
     */
    private static final String PUSH = "{\"id\":%d,\"time\":%d,\"ticker\":\"Energy\",\"title\":\"%s\",\"content\":\"Your energy is full\"}";

    @Test
    public void registerReplaceCancelAndPost() throws Exception {
        AppDriver d = AppDriver.launch();
        ShadowAlarmManager alarms = shadowOf(d.app.getSystemService(AlarmManager.class));
        long before = System.currentTimeMillis();
        d.unity("UnityCallRegistPush " + String.format(PUSH, 7, 3600, "Come back"));
        List<ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        assertEquals(AlarmManager.RTC_WAKEUP, set.get(0).type);
        // The trigger must fall between before + 3,600,000 ms and now + 3,600,000 ms, so the 3600
        // is read as seconds from the current clock: before = 1,000,000 gives at least 4,600,000.
        assertTrue(set.get(0).triggerAtTime >= before + 3600_000 && set.get(0).triggerAtTime <= System.currentTimeMillis() + 3600_000);
        assertTrue(shadowOf(set.get(0).operation).isBroadcast());

        // Id 7 again replaces the first alarm and id 8 adds one; both broken id 9 payloads add
        // none, which leaves the 2 counted below.
        d.unity("UnityCallRegistPush " + String.format(PUSH, 7, 60, "Again"));
        d.unity("UnityCallRegistPush " + String.format(PUSH, 8, 60, "Other"));
        d.unity("UnityCallRegistPush {\"id\":9,\"time\":");
        d.unity("UnityCallRegistPush {\"id\":9}");
        assertEquals(2, alarms.getScheduledAlarms().size());
        d.unity("UnityCallCancelPush {\"id\":8}");
        set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        // The remaining alarm must be the replacing id 7 at about 60 s, not the first one at 3600
        // s.
        assertTrue(set.get(0).triggerAtTime <= System.currentTimeMillis() + 60_000);
        Intent fired = shadowOf(set.get(0).operation).getSavedIntent();
        assertEquals(FMNotify.class.getName(), fired.getComponent().getClassName());

        ShadowNotificationManager notes = shadowOf(d.app.getSystemService(NotificationManager.class));
        new FMNotify().onReceive(d.app, fired);
        assertEquals(0, notes.size());
        // This package's only process is set to IMPORTANCE_CACHED so that the app counts as in the
        // background and the second broadcast posts.
        RunningAppProcessInfo process = new RunningAppProcessInfo(d.app.getPackageName(), 1, null);
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(d.app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        new FMNotify().onReceive(d.app, fired);
        // The notification id is the payload id, and its title comes from the replacing
        // registration.
        Notification note = notes.getNotification(7);
        assertEquals("Again", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", note.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Energy", note.tickerText);
        assertEquals(R.drawable.push, note.getSmallIcon().getResId());
        assertEquals("FMChannel", note.getChannelId());
        assertEquals(FMActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
