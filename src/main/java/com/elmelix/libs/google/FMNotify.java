/*
 * Schedules and shows local notifications described by JSON strings from Unity. Register sets a
 * wake-up alarm whose broadcast comes back to this receiver with the JSON in the "data" extra.
 * Cancel rebuilds the same PendingIntent from the id and cancels it, and onReceive posts the
 * notification unless the app is in the foreground. The JSON's "id" ties the three together as
 * both the request code and the notification id. On Android 8.0 and later,
 * CreateNotificationChannel must run before any notification is shown.
 */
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

public class FMNotify extends BroadcastReceiver {
    /**
     * Shared by the channel made in CreateNotificationChannel and the builder in onReceive.
     */
    static String ChannelID = "FMChannel";

    public static void Register(String json) {
        // Null or empty JSON schedules nothing.
        if (json == null || json.equals("")) {
            return;
        }
        // The current Unity activity only supplies the context for the services and intents.
        Context context = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, FMNotify.class);
        // The whole JSON travels in the extra so onReceive can build the notification later with
        // no other state.
        intent.putExtra("data", json);
        try {
            JSONObject data = new JSONObject(json);
            // The id is the request code. With FLAG_UPDATE_CURRENT, registering the same id again
            // replaces the extras and the earlier alarm.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, data.getInt("id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // the alarm fires "time" seconds from now
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // With time 90 the alarm is set to now plus 90000 ms; a negative value gives a past
            // time, which the alarm manager delivers at once.
            calendar.add(Calendar.SECOND, data.getInt("time"));
            long timeInMillis = calendar.getTimeInMillis();
            Log.d(FMActivity.TAG, "alarm setting complete - alarm time : " + timeInMillis);
            // RTC_WAKEUP uses wall-clock time and wakes the device; on newer Android versions set
            // may deliver later than asked.
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, broadcast);
        } catch (JSONException e) {
            // A missing or non-integer id or time ends up here, and no alarm is set.
            e.printStackTrace();
        }
    }

    public static void Cancel(String json) {
        if (json == null || json.equals("")) {
            return;
        }
        Context context = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // No data extra is needed, because extras are not compared when PendingIntents are
        // matched, so the same component and id find the one from Register.
        Intent intent = new Intent(context, FMNotify.class);
        try {
            PendingIntent broadcast = PendingIntent.getBroadcast(context, new JSONObject(json).getInt("id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (broadcast != null) {
                // Both the alarm and the PendingIntent itself are cancelled, so the id can be
                // registered afresh later.
                alarmManager.cancel(broadcast);
                broadcast.cancel();
                Log.d(FMActivity.TAG, "alarm cancel complete");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void CreateNotificationChannel() {
        Context context = UnityPlayer.currentActivity;
        // The id must equal the one set on the builder in onReceive.
        NotificationChannel notificationChannel = new NotificationChannel(ChannelID, "FMNotification", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("Fortress Notification");
        context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(FMActivity.TAG, "Alarm onReceive()");
        // While the app is in the foreground the notification is dropped, not retried.
        if (FMUtil.isAppRunning(context)) {
            Log.d(FMActivity.TAG, "App is running then canceled");
            return;
        }
        String json = intent.getStringExtra("data");
        if (json == null || json.equals("")) {
            Log.d(FMActivity.TAG, "intent data is empty");
            return;
        }
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent activityIntent = new Intent(context, FMActivity.class);
            // An existing FMActivity is reused.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 1 is shared by all notifications, so every one opens the same activity
            // intent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context);
            JSONObject data = new JSONObject(json);
            // A missing text key throws JSONException, and nothing is posted.
            builder.setTicker(data.getString("ticker")).setContentTitle(data.getString("title")).setContentText(data.getString("content")).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setSmallIcon(R.drawable.push).setContentIntent(contentIntent).setAutoCancel(true).setOngoing(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(ChannelID);
            }
            // Using the JSON id here means a later alarm with the same id replaces the
            // notification already shown.
            notificationManager.notify(data.getInt("id"), builder.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
