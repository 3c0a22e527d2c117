/*
 * Runs when a notification is tapped. It reports the open, sends a click report when the
 * notification carried a positive numeric id, and stores the extra payload in preferences. If no
 * component is current it then starts the app's launch activity, and it always finishes itself.
 */
package com.dranoto.sdk.fcm;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dranoto.sdk.PangApplication;
import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.PangSdkActivity;
import com.dranoto.sdk.network.vo.PushClicked;

/**
 * The Activity notified by clicking notification in notification bar.
 */
public final class NotificationEventActivity extends PangSdkActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PangSdk.getInstance().notifyEvent("open_from_notification", null);

    final String payload = PangSdkMessagingService.getExtraPayload(this);
    final String idString = getIntent().getStringExtra("id");
    int id = -1;
    try {
      // A missing or non-numeric id throws here and is ignored, so id stays -1 and no click report
      // is sent.
      id = Integer.parseInt(idString);
    } catch (Exception e) { }
    if (id > 0) {
      // user clicked notification
      PushClicked req = new PushClicked(id);
      req.send(null);
    }

    // save event
    getPreferences().setExtraNotificationEvent(payload);

    if (PangApplication.getCurrentComponentName() == null) {
      // If game app is killed, start game app.
      try {
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    finish();
  }
}
