/*
 * Fetches the Firebase instance-id token once and hands it to every receiver that asks, whether it
 * asks before or after the fetch finishes. The first request starts the Firebase task, and
 * requests made while it runs only queue their receivers. The completion listener stores the token
 * (null on failure), marks the helper completed and answers the whole queue; after that, request
 * answers at once from the cached token. Both paths lock this helper, so no receiver can be queued
 * after the queue has been answered and then be missed.
 */
package com.dranoto.sdk.fcm;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.util.PangLog;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FcmTokenRequestHelper {

  private static final String TAG = "FcmTokenRequestHelper";
  /**
   * Set once the task finishes, whether it succeeded or failed, and never reset, so a failed fetch
   * is not retried and later requests get null.
   */
  private volatile boolean isCompleted;
  /**
   * Non-null once a fetch has been started, which keeps later requests from starting a second
   * task.
   */
  private volatile Task<InstanceIdResult> mFcmIdTask = null;
  private List<PangSdk.OnFcmTokenReceiver> mSyncReceiverList = Collections
      .synchronizedList(new LinkedList<PangSdk.OnFcmTokenReceiver>());
  private volatile String mFcmToken;

  public synchronized void request(PangSdk.OnFcmTokenReceiver receiver) {
    if (isCompleted) {
      // if already fetched fcm token, receiver execute immediately
      receiver.onReceived(mFcmToken);
      return;
    }
    // Queued before the task starts so the completion listener finds this receiver in the list.
    mSyncReceiverList.add(receiver);
    if (mFcmIdTask == null) {
      try {
        mFcmIdTask = FirebaseInstanceId.getInstance(FirebaseApp.getInstance())
            .getInstanceId();
        mFcmIdTask.addOnCompleteListener(mFcmIdTaskCompleteListener);
      } catch (Exception e) {
        e.printStackTrace();
        // Only this receiver is removed and answered with null. If the throw came before
        // mFcmIdTask was assigned, the field stays null and the next request tries the fetch
        // again.
        mSyncReceiverList.remove(receiver);
        receiver.onReceived(null);
      }
    }
  }

  private final OnCompleteListener<InstanceIdResult> mFcmIdTaskCompleteListener = new OnCompleteListener<InstanceIdResult>() {

    @Override
    public void onComplete(@NonNull final Task<InstanceIdResult> task) {
      synchronized (FcmTokenRequestHelper.this) {
        // Set under the same lock that request checks, so any request arriving after this point is
        // answered directly instead of being queued.
        isCompleted = true;
        mFcmIdTask = task;
        if (mFcmIdTask.isSuccessful()) {
          // Acquired fcm token successfully.
          final InstanceIdResult instanceId = mFcmIdTask.getResult();
          if (instanceId != null) {
            // mFcmToken stays null when the task failed or returned no result, and receivers are
            // then given null.
            mFcmToken = instanceId.getToken();
          }
        } else {
          // Fail to acquire fcm token in task
          PangLog.e(TAG, "fcm getInstanceId() fail");
          if (task.getException() != null) {
            task.getException().printStackTrace();
          }
        }
        // Call all waiting receivers at once.
        Iterator<PangSdk.OnFcmTokenReceiver> iterator = mSyncReceiverList.iterator();
        while (iterator.hasNext()) {
          PangSdk.OnFcmTokenReceiver receiver = iterator.next();
          receiver.onReceived(mFcmToken);
        }
        // Emptied after every receiver has been called, so each queued receiver is answered
        // exactly once.
        mSyncReceiverList.clear();
      }
    }
  };
}
