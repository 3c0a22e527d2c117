/*
 * Turns each incoming FCM data message into a system notification. Title and content come from the
 * data map or, when a "locale" entry exists, from its JSON array for the SDK language. A message
 * with empty content is dropped, and an empty title falls back to the app label. On Android O and
 * later the notification goes to the channel named in the "channel" JSON, which is created on
 * first use. Tapping the notification opens NotificationEventActivity with the message's "extra"
 * and "id" values as intent extras, and that activity reads the extra back through
 * getExtraPayload.
 */
package com.dranoto.sdk.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.util.PangLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The FCM Messaging Service to receive message - onMessageReceived.
 */
public final class PangSdkMessagingService extends FirebaseMessagingService {

  private static final String TAG = "PangGameFirebaseMessagi";

  private static final String DEFAULT_CHANNEL_ID = "dranoto";

  private static final String KEY_LOCALE = "locale";

  private static final String KEY_TITLE = "title";
  private static final String KEY_CONTENT = "content";

  private static final String KEY_EXTRA = "extra";
  /**
   * Intent extra key, not a data-map key: the message's "extra" value is stored under it and read
   * back by getExtraPayload.
   */
  private static final String KEY_PAYLOAD = "com.dranoto.sdk.EXTRA_PAYLOAD";
  private static final String KEY_ID = "id";
  private static final String KEY_CHANNEL = "channel";
  /**
   * Its parsed value becomes the notification id passed to notify.
   */
  private static final String KEY_SORT_ID = "sortID";
  private static final String KEY_NAME = "name";

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    PangLog.d(TAG, "onMessageReceived");
    Map<String, String> data = remoteMessage.getData();
    if (data == null) {
      PangLog.d(TAG, "onMessageReceived: data is null");
      return;
    }

    String title = data.get(KEY_TITLE);
    String content = data.get(KEY_CONTENT);

    final String lang = PangSdk.getInstance().getLanguage();
    String locale = data.get(KEY_LOCALE);

    if (locale != null) {
      try {
        // content is locale-specific:
        // The content exists by requested language, but it is multi languages contents.
        final JSONArray textByLanguage = new JSONObject(locale).getJSONArray(lang);
        // An array for the language with fewer than two entries drops the whole message instead of
        // falling back to the plain fields.
        if (textByLanguage.length() < 2) {
          PangLog.dd(TAG, "onMessageReceived: " + lang + " = length < 2");
          return;
        }
        title = textByLanguage.optString(0);
        content = textByLanguage.optString(1);
      } catch (Exception e) {
      }
    }

    if (TextUtils.isEmpty(content)) {
      PangLog.dd(TAG, "onMessageReceived: lang = " + title + ", content is empty");
      return;
    }
    if (TextUtils.isEmpty(title)) {
      // use application name
      final PackageManager pm = getPackageManager();
      title = (String) getApplicationInfo().loadLabel(pm);
    }

    final NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    final Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = null;
      String channelName = null;
      try {
        // A missing or malformed channel entry throws and leaves both values null, which sends the
        // notification to the default channel.
        final JSONObject channelObj = new JSONObject(data.get(KEY_CHANNEL));
        channelId = channelObj.optString(KEY_ID);
        channelName = channelObj.optString(KEY_NAME);
      } catch (Exception e) {
      }
      builder = getNotificationBuilderByChannel(notificationManager, channelId, channelName);
    } else {
      builder = new Notification.Builder(this);
    }

    final Intent eventActivityIntent = new Intent(this, NotificationEventActivity.class);
    final String extra = data.get(KEY_EXTRA);
    if (extra != null) {
      eventActivityIntent.putExtra(KEY_PAYLOAD, extra);
    }
    final String id = data.get(KEY_ID);
    if (id != null) {
      eventActivityIntent.putExtra(KEY_ID, id);
    }

    // Request code 0 with the same target activity makes every notification share one
    // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with this message's extras.
    final PendingIntent contentIntent =
        PendingIntent.getActivity(this, 0, eventActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT, null);

    final Notification.BigTextStyle bigTitleStyle =
        new Notification.BigTextStyle();

    bigTitleStyle.bigText(content);

    builder
        .setContentText(content)
        .setContentTitle(title)
        .setStyle(bigTitleStyle)
        .setShowWhen(true)
        .setDefaults(Notification.DEFAULT_ALL)
        .setAutoCancel(true);

    if (contentIntent != null) {
      builder.setContentIntent(contentIntent);
    }

    // Defaults to 0 when sortID is absent or not a number. Notifications posted with the same id
    // replace each other; for example, two messages without sortID leave only the second one
    // shown.
    int sortId = 0;
    final String sortIdString = data.get(KEY_SORT_ID);
    if (sortIdString != null) {
      try {
        sortId = Integer.parseInt(sortIdString);
      } catch (Exception e){
      }
    }

    final int kSmallIcon = getResources().getIdentifier(
        "dranoto_sdk_push_icon", "drawable", getPackageName());
    // getIdentifier returns 0 when the app has no such drawable, and the app's own icon is used
    // instead.
    if (kSmallIcon == 0) {
      builder.setSmallIcon(getApplicationInfo().icon);
    } else {
      builder.setSmallIcon(kSmallIcon);
    }
    final int kLargeIcon = getResources().getIdentifier(
        "dranoto_sdk_push_icon_large", "drawable", getPackageName());
    // The large icon is set only when the app provides that drawable.
    if (kLargeIcon > 0) {
      final Bitmap largeIcon = ((BitmapDrawable) getResources()
          .getDrawable(kLargeIcon)).getBitmap();

      builder.setLargeIcon(largeIcon);
    }

    try {
      // Any failure while building or posting is printed and the message is dropped.
      notificationManager.notify(sortId, builder.build());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.O)
  private Notification.Builder getNotificationBuilderByChannel(
      NotificationManager notificationManager,
      String channelId,
      String channelName) {
    // The default channel is used when id or name is empty, or when the id equals "dranoto" in any
    // case; its name then comes from resources.
    if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName)
        || DEFAULT_CHANNEL_ID.equalsIgnoreCase(channelId)) {
      channelId = DEFAULT_CHANNEL_ID;
      channelName = getString(R.string.default_notification_channel_name);
    }
    // A channel already registered under this id is reused unchanged, so a different name sent in
    // a later message is not applied.
    NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
    if (channel == null) {
      channel = new NotificationChannel(channelId, channelName,
          NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(channel);
    }

    return new Notification.Builder(PangSdkMessagingService.this, channelId);
  }

  @Override
  public void onNewToken(String token) {
    // Only logs the new token; nothing else is done with it here.
    PangLog.dd(TAG, "onNewToken: " + token);
  }

  /**
   * The extra payload delivered with the notification.
   *
   * @param activity activity called startActivity()
   * @return extra payload
   */
  @Deprecated
  public static String getExtraPayload(final @NonNull Activity activity) {
    return getExtraPayload(activity.getIntent());
  }

  /**
   * The extra payload delivered with the notification.
   *
   * @param intent intent called startActivity()
   * @return extra payload
   */
  @Deprecated
  public static String getExtraPayload(final @NonNull Intent intent) {
    // Returns null when the message had no "extra" value, because the extra is only put on the
    // intent when it is present.
    return intent.getStringExtra(KEY_PAYLOAD);
  }
}
