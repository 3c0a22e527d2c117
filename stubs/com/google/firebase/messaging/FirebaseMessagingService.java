// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService: a Service the push
// host hands messages to by calling onMessageReceived; on create it tells onNewToken the install's
// push token once (it is made once per install).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public abstract class FirebaseMessagingService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        String token = task.getResult().getToken();
                        SharedPreferences prefs = getSharedPreferences("standin_firebase_messaging", MODE_PRIVATE);
                        if (token.equals(prefs.getString("told", null))) return;
                        prefs.edit().putString("told", token).apply();
                        onNewToken(token);
                    }
                });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
