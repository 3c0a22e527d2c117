package com.elmelix.libs.google;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules local notifications with AlarmManager and posts them when they fire. The payload is
 * JSON with id, time in seconds, ticker, title and content.
 */
public class FMNotify extends BroadcastReceiver {
    static String ChannelID = "FMChannel";

    /**
     * Empty or null input is ignored. Invalid JSON or a missing id or time is only printed, and no
     * alarm is set.
     */
    public static void Register(String str) {
        if (str == null || str.equals("")) {
            return;
        }
        Context context = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        Intent intent = new Intent(context, FMNotify.class);
        // The whole JSON string travels as the extra, so onReceive can read the texts.
        intent.putExtra("data", str);
        try {
            JSONObject jSONObject = new JSONObject(str);
            // The id is the request code. With FLAG_UPDATE_CURRENT (134217728), registering the
            // same id again replaces the extras and the earlier alarm.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, jSONObject.getInt("id"), intent, 134217728);
            // the alarm fires "time" seconds from now
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // 13 is Calendar.SECOND, so a time of 3600 fires one hour from now.
            calendar.add(13, jSONObject.getInt("time"));
            long timeInMillis = calendar.getTimeInMillis();
            Log.d(FMActivity.TAG, "alarm setting complete - alarm time : " + timeInMillis);
            // 0 is RTC_WAKEUP: wall-clock time that wakes the device.
            alarmManager.set(0, timeInMillis, broadcast);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "id" is read. The same component and request code as in Register find the alarm; extras
     * play no part in matching.
     */
    public static void Cancel(String str) {
        if (str == null || str.equals("")) {
            return;
        }
        Context context = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        Intent intent = new Intent(context, FMNotify.class);
        try {
            PendingIntent broadcast = PendingIntent.getBroadcast(context, new JSONObject(str).getInt("id"), intent, 134217728);
            if (broadcast != null) {
                alarmManager.cancel(broadcast);
                broadcast.cancel();
                Log.d(FMActivity.TAG, "alarm cancel complete");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = 26)
    public static void CreateNotificationChannel() {
        Context context = UnityPlayer.currentActivity;
        // 3 is IMPORTANCE_DEFAULT. The id must equal the one set on the builder in onReceive.
        NotificationChannel notificationChannel = new NotificationChannel(ChannelID, "FMNotification", 3);
        notificationChannel.setDescription("Fortress Notification");
        context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(FMActivity.TAG, "Alarm onReceive()");
        // Nothing is shown while the app is in the foreground.
        if (FMUtil.isAppRunning(context)) {
            Log.d(FMActivity.TAG, "App is running then canceled");
            return;
        }
        String stringExtra = intent.getStringExtra("data");
        if (stringExtra == null || stringExtra.equals("")) {
            Log.d(FMActivity.TAG, "intent data is empty");
            return;
        }
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            Intent intent2 = new Intent(context, FMActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP, so an existing FMActivity is
            // reused.
            intent2.addFlags(603979776);
            // The fixed request code 1 means all notifications share one content intent.
            PendingIntent activity = PendingIntent.getActivity(context, 1, intent2, 134217728);
            Notification.Builder builder = new Notification.Builder(context);
            JSONObject jSONObject = new JSONObject(stringExtra);
            // Defaults 3 means sound plus vibration. A missing text key throws JSONException, and
            // nothing is posted.
            builder.setTicker(jSONObject.getString("ticker")).setContentTitle(jSONObject.getString("title")).setContentText(jSONObject.getString("content")).setWhen(System.currentTimeMillis()).setDefaults(3).setSmallIcon(R.drawable.push).setContentIntent(activity).setAutoCancel(true).setOngoing(false);
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId(ChannelID);
            }
            // The notification id equals the alarm id, so the same id replaces an earlier
            // notification.
            notificationManager.notify(jSONObject.getInt("id"), builder.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
